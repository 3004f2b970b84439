/*
 * Shows the entries of the recording folder as a list that the user can re-sort, open for
 * playback, rename or delete. `onCreate` loads the names in ascending name order into `listfile`
 * and builds an adapter over that array and the folder. The sort dialog, rename and delete each
 * call `Sort`, which rebuilds `listfile` from disk for the current sort choice, and then set a new
 * adapter. Taps resolve the file as `listfile[position]`, so `listfile` must always hold the order
 * the list is showing. Delete runs on a worker thread and hands the adapter swap back to the list
 * view's thread.
 */
package talbevan.com.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import talbevan.com.adapter.Adapter_Video_old;
import talbevan.com.ipcam.R;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ListVideo_Jpeg extends Activity {
    /**
     * Resolved once, when the activity is constructed; listing, path building and the rename
     * target all use this same folder.
     */
    private final File folder_record = new File(FileUtils.getFolderRootRecord_old().getAbsolutePath());
    private ListView list_video = null;
    /**
     * Index into `method_sort` and the checked item of the sort dialog; `Sort` maps 0 to name
     * ascending, 1 to date ascending, 2 to name descending and 3 to date descending.
     */
    private int current_modethod_sort_id = 0;
    private String[] method_sort;
    /**
     * Names in display order; list positions index straight into it, so every reassignment is
     * followed by a new adapter.
     */
    private String[] listfile;
    private String[] actions;
    /**
     * Name typed in the rename dialog, written and read only inside its OK handler.
     */
    private String name_rename;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before `setContentView` so the layout inflates with it.
        setTheme(CustomTheme.THEME[Utils.Theme_index]);
        setContentView(R.layout.listvideo_new);
        method_sort = getResources().getStringArray(R.array.method_sort);
        actions = getResources().getStringArray(R.array.actions);
        // Starts in name-ascending order, which matches the initial sort id of 0.
        listfile = getDirectoryList_sort_by_name_ascending(folder_record);
        list_video = (ListView) findViewById(R.id.list_video);
        list_video.setAdapter(new Adapter_Video_old(ListVideo_Jpeg.this, listfile, folder_record));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ListVideo_Jpeg.this, android.R.layout.simple_spinner_item, method_sort);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.sort));
        TextView tille = (TextView) findViewById(R.id.tille);
        tille.setText(getString(R.string.recorded_videos_in_the_background_mode));
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListVideo_Jpeg.this);
                // Opens with the current sort preselected; choosing the same entry only closes the
                // dialog.
                builder.setSingleChoiceItems(method_sort, current_modethod_sort_id, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (current_modethod_sort_id == which) {
                            dialog.dismiss();
                        } else {
                            current_modethod_sort_id = which;
                            // `Sort` assigns a fresh array to `listfile`, so a new adapter is
                            // built over that array to show the new order.
                            Sort();
                            list_video.setAdapter(new Adapter_Video_old(ListVideo_Jpeg.this, listfile, folder_record));
                            dialog.dismiss();
                        }
                    }
                });
                builder.setTitle(getString(R.string.sort));
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        list_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogselect(position);

            }
        });
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void dialogselect(int position) {

        // The tapped row's name is joined to the folder path, so it depends on `listfile` still
        // matching the rows on screen.
        final File file_selected = new File(folder_record.getAbsolutePath() + "/" + listfile[position]);
        AlertDialog.Builder builder = new AlertDialog.Builder(ListVideo_Jpeg.this);
        builder.setTitle(getResources().getString(R.string.selectanaction));
        // The action array is indexed by the case labels: 0 play, 1 rename, 2 delete; any other
        // index does nothing.
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:// play
                        dialog.dismiss();
                        play_video(file_selected.getAbsolutePath());
                        break;
                    case 1:// rename
                        dialog.dismiss();
                        rename(file_selected);
                        break;
                    case 2:// delete
                        // An indeterminate progress dialog stays up while the worker thread
                        // deletes.
                        final ProgressDialog progressDialog = ProgressDialog.show(ListVideo_Jpeg.this, "", getString(R.string.deleting_please_wait), true);
                        new Thread(new Runnable() {
                            public void run() {
                                deleteDirectory(file_selected);
                                progressDialog.dismiss();
                                // `listfile` is reloaded on the worker thread, while the adapter
                                // swap is posted to the list view's thread.
                                Sort();
                                // When nothing is left, the screen closes instead of showing an
                                // empty list. For example, deleting the only entry makes `list()`
                                // return zero names, so `finish` runs.
                                if (listfile.length > 0) {
                                    list_video.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            list_video.setAdapter(new Adapter_Video_old(ListVideo_Jpeg.this, listfile, folder_record));
                                        }
                                    });
                                } else {
                                    finish();
                                }

                            }
                        }).start();
                        // The action dialog closes at once while deletion goes on in the
                        // background.
                        dialog.dismiss();
                        break;
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the names of the folder's direct entries, both files and subfolders, in natural
     * `String` order.
     */
    String[] getDirectoryList_sort_by_name_ascending(File parentDir) {
        String[] fileName = parentDir.list();
        if (fileName == null) return new String[0];
        // parentDir.list() returns null when the folder is missing or unreadable; that lists as
        // empty. Names compare by String order, which is case-sensitive, so "B" sorts
        // before "a".
        Arrays.sort(fileName, 0, fileName.length);
        return fileName;
    }

    /**
     * Orders names by last-modified time, oldest first; each comparison builds the two paths
     * again. For example, entries stamped 100 and 50 come out as the 50 one, then the 100 one. A
     * name whose file vanished reads as time 0 and sorts first.
     */
    String[] getDirectoryList_sort_by_date_ascending(final File folder) {
        String[] fileName = folder.list();
        if (fileName == null) return new String[0]; // not a readable directory
        Arrays.sort(fileName, new Comparator<String>() {
            @Override
            public int compare(String object1, String object2) {
                return Long.valueOf(new File(folder.getAbsolutePath() + "/" + object1).lastModified()).compareTo(new File(folder.getAbsolutePath() + "/" + object2).lastModified());
            }
        });
        return fileName;
    }

    /**
     * Builds a reversed copy and leaves the input untouched: [a, b, c] gives [c, b, a], and an
     * empty array gives an empty array.
     */
    String[] reverseOrder(String[] data) {
        String[] newData = new String[data.length];
        int indexNewData = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            newData[indexNewData++] = data[i];
        }
        return newData;
    }

    /**
     * Deletes depth first, children before the folder itself, because `File.delete` fails on a
     * folder that still has entries. The boolean results of `delete` are not checked.
     */
    private void deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
            path.delete();
        }

    }

    /**
     * Shows an edit box prefilled with the current name. The new name is placed in the same
     * folder; a taken name brings up a notice whose OK opens this dialog again.
     */
    private void rename(final File file_selected) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.rename));
        final EditText input = new EditText(this);
        input.setText(file_selected.getName());
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                name_rename = input.getText().toString();
                // Leaving the name unchanged points at the selected file itself, so that counts as
                // taken and shows the notice.
                final File file_exist = new File(folder_record.getAbsoluteFile() + "/" + name_rename);
                if (file_exist.exists()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(ListVideo_Jpeg.this);
                    ab.setTitle(getString(R.string.file_exist));
                    ab.setMessage(getString(R.string.please_choose_another_name));
                    ab.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            rename(file_selected);
                        }
                    });
                    ab.show();
                } else {
                    file_selected.renameTo(file_exist);
                }
                // The list is reloaded in both branches, so it refreshes even when the rename was
                // refused.
                Sort();
                list_video.setAdapter(new Adapter_Video_old(ListVideo_Jpeg.this, listfile, folder_record));
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }

    /**
     * Passes the absolute path to `ViewRecord` under the extra key `file_name`.
     */
    private void play_video(String path) {
        Intent newActivity = new Intent(this, ViewRecord.class);
        newActivity.putExtra("file_name", path);
        startActivity(newActivity);
    }

    /**
     * Reads the folder from disk again on every call. Cases 2 and 3 reverse the ascending lists,
     * and an unknown id leaves `listfile` as it was.
     */
    private void Sort() {
        switch (current_modethod_sort_id) {
            case 0:
                listfile = getDirectoryList_sort_by_name_ascending(folder_record); // ascending

                break;
            case 1:
                listfile = getDirectoryList_sort_by_date_ascending(folder_record); // ascending date
                break;
            case 2:
                listfile = getDirectoryList_sort_by_name_ascending(folder_record); // ascending
                listfile = reverseOrder(listfile); // descending name

                break;

            case 3:
                listfile = getDirectoryList_sort_by_date_ascending(folder_record); // ascending date
                listfile = reverseOrder(listfile); // descending date
                break;
            default:
                break;
        }
    }

}
