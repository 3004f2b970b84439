/*
 * Lists the recorded videos in the record folder and lets the user sort, play, share, rename or
 * delete them. The list is an array of file names, listfile, which Sort rebuilds by re-reading the
 * folder in the order chosen by current_modethod_sort_id. Each change (a new sort choice, a rename
 * or a delete) calls Sort and then sets a new Adapter_Video over the fresh array. Tapping a row
 * opens an action dialog bound to that row's video and its thumbnail, whose name is the video name
 * plus ".jpg" in the thumbnail folder. When the folder is empty, or through Videos_background,
 * control moves to ListVideo_Jpeg, which handles the older record folder.
 */
package talbevan.com.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import talbevan.com.adapter.Adapter_Video;
import talbevan.com.ipcam.R;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ListVideo extends Activity {

    /**
     * Built when the activity object is constructed, before onCreate, so the folder path is fixed
     * for the life of this screen.
     */
    private final File folder_record = new File(FileUtils.getFolderRootRecord(1).getAbsolutePath());
    private ListView list_video = null;
    /**
     * Holds bare file names relative to folder_record; list positions index into it, and Sort
     * replaces the whole array rather than editing it.
     */
    private String[] listfile;

    /**
     * Index i of this array must match case i of the switch in Sort (0 name ascending, 1 date
     * ascending, 2 name descending, 3 date descending).
     */
    private String[] method_sort;
    private boolean have_jpeg_videos = false;

    //-------- RENAME -------
    private String name_rename;
    private String[] actions;

    //----- SORT -----
    private int current_modethod_sort_id = 0;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(CustomTheme.THEME[Utils.Theme_index]);
        setContentView(R.layout.listvideo_new);
        method_sort = getResources().getStringArray(R.array.method_sort);
        actions = getResources().getStringArray(R.array.actions);

        // On API 9 and above, sensor landscape lets the screen follow the device between both
        // landscape directions; older versions get fixed landscape.
        if (Build.VERSION.SDK_INT >= 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (FileUtils.getFolderRootRecord_old() != null) {
            // list() returns null if the path is not a readable directory; that counts as empty.
            String[] old_videos = new File(FileUtils.getFolderRootRecord_old().getAbsolutePath()).list();
            if (old_videos != null && old_videos.length > 0) {
                have_jpeg_videos = true;
            }
        }
        // The banner that leads to the older videos appears only when the old folder has at least
        // one entry.
        if (have_jpeg_videos) {
            findViewById(R.id.txt_videos_background).setVisibility(View.VISIBLE);
        }

        Button but_right = ((Button) findViewById(R.id.btn_right));
        but_right.setText(getString(R.string.sort));

        TextView text_head = ((TextView) findViewById(R.id.tille));
        text_head.setText(getString(R.string.videos));

        but_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(ListVideo.this);
                mBuilder.setSingleChoiceItems(method_sort, current_modethod_sort_id, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the option already in use just closes the dialog; any other
                        // choice re-reads the folder in the new order and rebuilds the adapter.
                        if (current_modethod_sort_id == which) {
                            dialog.dismiss();
                            return;
                        } else {
                            current_modethod_sort_id = which;
                            Sort();
                            list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
                            dialog.dismiss();
                        }
                    }
                });
                mBuilder.setTitle(getString(R.string.sort));
                android.app.AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        // The first listing is name ascending, which matches the default sort id 0.
        listfile = getDirectoryList_sort_by_name_ascending(folder_record);
        // goto_old_videos_page finishes this activity, but onCreate still runs to the end, so the
        // list below is set up on an empty array.
        if (listfile.length == 0) {
            goto_old_videos_page();
        }
        list_video = (ListView) findViewById(R.id.list_video);
        list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String[] getDirectoryList_sort_by_name_ascending(File f) {
        String[] files = f.list();
        if (files == null) return new String[0]; // not a readable directory
        // Natural String order compares UTF-16 code units, so it is case-sensitive: "B.mp4" sorts
        // before "a.mp4".
        Arrays.sort(files, 0, files.length);
        return files;
    }

    private String[] getDirectoryList_sort_by_date_ascending(final File f) {
        String[] files = f.list();
        if (files == null) return new String[0]; // not a readable directory
        Arrays.sort(files, new Comparator<String>() {
            @Override
            public int compare(String object1, String object2) {
                // lastModified is read from disk on each comparison and gives 0 for a file that no
                // longer exists, so such a file sorts first; for example a file stamped 1000 comes
                // before one stamped 2000.
                return Long.valueOf(
                        new File(f.getAbsolutePath() + "/" + object1).lastModified()
                ).compareTo(Long.valueOf(
                        new File(f.getAbsolutePath() + "/" + object2).lastModified()
                ));
            }
        });
        return files;
    }

    /*
     * Reverse order sorting
     */
    private String[] reverseOrder(String[] listfile) {
        // Copies into a new array with j = length - 1 - i, so [a, b, c] becomes [c, b, a]; an
        // empty array gives an empty array, and the input is left untouched.
        String[] list_sort_by_name_descending = new String[listfile.length];
        int i, j;
        for (i = listfile.length - 1, j = 0; i >= 0; i--, j++) {
            list_sort_by_name_descending[j] = listfile[i];
        }
        return list_sort_by_name_descending;
    }

    //------ DELETE ----------
    private void deleteFile(File file) {
        // The boolean result is ignored; a file that fails to delete simply shows up again on the
        // next Sort.
        file.delete();
    }

    //------ RENAME ----------
    private void rename(final File file, final File thumb_file) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.rename));

        final AppCompatEditText input = new AppCompatEditText(this);

        String name = file.getName();
        // Expects a dot in the name: "clip.mp4" pre-fills "clip", and the extension is not shown
        // for editing.
        input.setText(name.substring(0, name.lastIndexOf(".")));

        alertDialogBuilder.setView(input);

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                name_rename = input.getText().toString();
                // The new name always gets ".mp4", whatever the old extension was, and the
                // thumbnail gets the video name plus ".jpg", the same rule dialogselect uses to
                // find it.
                final File rename_file = new File(folder_record.getAbsoluteFile() + "/" + name_rename + ".mp4");
                final File rename_thumb_file = new File(FileUtils.getFolderThumbVideos() + "/" + name_rename + ".mp4.jpg");
                // When the name is taken, nothing is renamed; the error dialog's OK reopens this
                // rename dialog for the same pair of files.
                if (rename_file.exists()) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(ListVideo.this);
                    alertDialogBuilder.setTitle(getString(R.string.file_exist));
                    alertDialogBuilder.setMessage(getString(R.string.please_choose_another_name));
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rename(file, thumb_file);
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    // renameTo results are ignored, so a failed rename leaves both files as they
                    // were.
                    file.renameTo(rename_file);
                    thumb_file.renameTo(rename_thumb_file);
                }
                // Runs in both branches, so the list is re-read even when the rename was refused.
                Sort();
                list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialogBuilder.show();
    }

    private void play_video(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // FileProvider needs a provider declared with this authority (package name plus
        // ".provider") that covers the file's folder, or getUriForFile throws
        // IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(Utils.context, Utils.context.getApplicationContext().getPackageName() + ".provider", file), "video/*");
        // Without this flag the receiving player could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }

    private void goto_old_videos_page() {
        Intent intent = new Intent(this, ListVideo_Jpeg.class);
        startActivity(intent);
        // Finishing here keeps this screen off the back stack, so Back from ListVideo_Jpeg does
        // not return to it.
        finish();
    }

    private void Sort() {
        // Every case lists the folder again, so the result also reflects deletes and renames made
        // since the last call; an unknown id leaves listfile unchanged.
        switch (current_modethod_sort_id) {
            case 0:
                listfile = getDirectoryList_sort_by_name_ascending(folder_record);
                break;
            case 1:
                listfile = getDirectoryList_sort_by_date_ascending(folder_record);
                break;
            case 2:
                listfile = getDirectoryList_sort_by_name_ascending(folder_record);
                listfile = reverseOrder(listfile);
                break;
            case 3:
                listfile = getDirectoryList_sort_by_date_ascending(folder_record);
                listfile = reverseOrder(listfile);
                break;
            default:
                break;
        }
    }

    private void dialogselect(int position) {
        // position indexes listfile as it was when the current adapter was built; both File
        // objects are captured here, so the dialog acts on this video even if listfile is replaced
        // later.
        final File file_selected = new File(folder_record.getAbsolutePath() + "/" + listfile[position]);
        final File thumb_file_selected = new File(FileUtils.getFolderThumbVideos() + "/" + listfile[position] + ".jpg");
        final AppCompatDialog appCompatDialog = new AppCompatDialog(ListVideo.this);
        appCompatDialog.setTitle(getString(R.string.select_an_action));
        appCompatDialog.setContentView(R.layout.layout_dialog_action_video);

        // Each action has a button and an image that do the same thing, so any change to one
        // handler must be made to its pair.
        appCompatDialog.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
                play_video(file_selected.getAbsolutePath());

            }
        });

        appCompatDialog.findViewById(R.id.image_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
                play_video(file_selected.getAbsolutePath());

            }
        });


        // Unlike play and rename, sharing leaves the action dialog open; this handler sets the URI
        // as data and as EXTRA_STREAM, while image_share sets only the type and the stream.
        appCompatDialog.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                Uri uri = FileProvider.getUriForFile(Utils.context, Utils.context.getApplicationContext().getPackageName() + ".provider", file_selected);
                share_intent.setDataAndType(uri, "video/*");
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share_intent, getString(R.string.share_video_using)));
            }
        });

        appCompatDialog.findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                Uri uri = FileProvider.getUriForFile(Utils.context, Utils.context.getApplicationContext().getPackageName() + ".provider", file_selected);
                share_intent.setType("video/*");
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share_intent, getString(R.string.share_video_using)));
            }
        });


        appCompatDialog.findViewById(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
                rename(file_selected, thumb_file_selected);

            }
        });

        appCompatDialog.findViewById(R.id.image_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
                rename(file_selected, thumb_file_selected);

            }
        });

        appCompatDialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog shows on the UI thread while the deletion and the new
                // listing run on a background thread.
                final ProgressDialog progressDialog = ProgressDialog.show(ListVideo.this, "",
                        getString(R.string.deleting_please_wait), true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteFile(file_selected);
                        deleteFile(thumb_file_selected);
                        progressDialog.dismiss();
                        Sort();
                        if (listfile.length > 0) {
                            // The adapter swap is posted to the list view, so it runs on the UI
                            // thread.
                            list_video.post(new Runnable() {
                                @Override
                                public void run() {
                                    list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
                                }
                            });
                        } else {
                            // When the last video is gone the screen closes instead of showing an
                            // empty list.
                            finish();
                        }
                    }
                }).start();
                // Runs right after start, without waiting for the background deletion to finish.
                appCompatDialog.dismiss();
            }
        });

        // Same steps as btn_delete: delete the video and its thumbnail, re-sort, then refresh the
        // list or close the screen.
        appCompatDialog.findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = ProgressDialog.show(ListVideo.this, "",
                        getString(R.string.deleting_please_wait), true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteFile(file_selected);
                        deleteFile(thumb_file_selected);
                        progressDialog.dismiss();
                        Sort();
                        if (listfile.length > 0) {
                            list_video.post(new Runnable() {
                                @Override
                                public void run() {
                                    list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                }).start();
                appCompatDialog.dismiss();
            }
        });

        appCompatDialog.show();

    }

    /**
     * Public and taking a View, so it can serve as a click handler; it leaves this screen for the
     * list of older videos.
     */
    public void Videos_background(View view) {
        goto_old_videos_page();
    }
}
