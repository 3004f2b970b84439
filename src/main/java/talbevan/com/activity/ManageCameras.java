/*
 * Lists the cameras of the current group from the camera database helper and offers edit, view,
 * clone and delete from a dialog for each row. Every action has a text button and an image, and
 * the two share the same behaviour. Edit and clone launch `EditCamera` with flag extras and close
 * this screen. View makes sure the camera belongs to `Utils.CURRENT_GROUP`, stores the helper's
 * result in `Utils.group` and closes. Delete asks for confirmation, then updates the database and
 * removes the row from the list backing the adapter.
 */
package talbevan.com.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import talbevan.com.Object.Item_Camera;
import talbevan.com.adapter.Adapter_Item_Camera;
import talbevan.com.ipcam.R;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.Utils;

import java.util.ArrayList;

public class ManageCameras extends AppCompatActivity {

    /**
     * Backs the adapter; dialog positions index into it, so deleting removes the item here and
     * notifies the adapter.
     */
    private ArrayList<Item_Camera> List_camera;
    private Adapter_Item_Camera Adapter;
    private CharSequence[] actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(CustomTheme.THEME[Utils.Theme_index]);
        setContentView(R.layout.list_camera_new);
        actions = getResources().getStringArray(R.array.actions_page_manage_camera);
        // Each `Item_Camera` supplies `mId`, `mName` and `is_in_group`, which the dialog actions
        // read.
        List_camera = Utils.dbHelperCameraList.get_list_camera_for_manage_group(Utils.CURRENT_GROUP);
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.add));
        TextView tille = (TextView) findViewById(R.id.tille);
        tille.setText(getString(R.string.cameras));
        // `INVISIBLE`, unlike `GONE`, keeps the button's space in the title bar.
        btn_right.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish_managecameras();
            }
        });
        final ListView listview = (ListView) findViewById(R.id.list);
        Adapter = new Adapter_Item_Camera(this, R.layout.item_list_camera_new, List_camera);
        listview.setAdapter(Adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dialog_option(position);
            }
        });
    }

    /**
     * The row position is captured when the dialog opens, and every action reads
     * `List_camera.get(position)` at the moment it is clicked.
     */
    private void dialog_option(final int position) {
        final AppCompatDialog dialog = new AppCompatDialog(ManageCameras.this);
        dialog.setTitle(getString(R.string.select_an_action));
        dialog.setContentView(R.layout.layout_dialog_action_camera);
        dialog.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                edit_camera(true, false, List_camera.get(position).mId);
            }
        });
        dialog.findViewById(R.id.image_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                edit_camera(true, false, List_camera.get(position).mId);
            }
        });
        dialog.findViewById(R.id.btn_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A camera outside the current group is added to it first; in both branches
                // `Utils.group` is set from `view_camera_frommanage_group` before the screen
                // closes.
                if (List_camera.get(position).is_in_group) {
                    Utils.group = Utils.dbHelperCameraList.view_camera_frommanage_group(List_camera.get(position).mId);
                    dialog.dismiss();
                    finish_managecameras();
                } else {
                    dialog.dismiss();
                    Utils.CURRENT_GROUP.add_camera_to_group(List_camera.get(position).mId);
                    Utils.group = Utils.dbHelperCameraList.view_camera_frommanage_group(List_camera.get(position).mId);
                    finish_managecameras();
                }
            }
        });
        dialog.findViewById(R.id.image_viewcamera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (List_camera.get(position).is_in_group) {
                    Utils.group = Utils.dbHelperCameraList.view_camera_frommanage_group(List_camera.get(position).mId);
                    dialog.dismiss();
                    finish_managecameras();
                } else {
                    dialog.dismiss();
                    Utils.CURRENT_GROUP.add_camera_to_group(List_camera.get(position).mId);
                    Utils.group = Utils.dbHelperCameraList.view_camera_frommanage_group(List_camera.get(position).mId);
                    finish_managecameras();
                }
            }
        });
        dialog.findViewById(R.id.btn_clone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                edit_camera(false, true, List_camera.get(position).mId);
            }
        });
        dialog.findViewById(R.id.image_clone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                edit_camera(false, true, List_camera.get(position).mId);
            }
        });
        dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DeleteCamera(position);
            }
        });
        dialog.findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DeleteCamera(position);
            }
        });
        dialog.show();
    }

    /**
     * `clone` wins when both flags are true. `Manage` is always true, and `CameraID` is sent only
     * for edit or clone, so add mode carries no id. `EditCamera` is started and then this screen
     * finishes.
     */
    private void edit_camera(boolean edit, boolean clone, int id) {
        Intent i = new Intent(ManageCameras.this, EditCamera.class);
        i.putExtra("Manage", true);
        if (clone) {
            i.putExtra("Edit", false);
            i.putExtra("Clone", true);
            i.putExtra("CameraID", id);
        } else if (edit) {
            i.putExtra("Clone", false);
            i.putExtra("Edit", true);
            i.putExtra("CameraID", id);
        } else {
            i.putExtra("Edit", false);
            i.putExtra("Clone", false);
        }
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, but the key is still passed on to `super`.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish_managecameras();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finish_managecameras() {
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_select_camera, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.view:
                return true;
            case R.id.delete:
                return true;
            case R.id.clone:
                return true;
            case R.id.edit:
                return true;
            case R.id.cancel:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The confirmation message appends the camera name and ` ?` to the prompt string.
     */
    private void DeleteCamera(final int postion) {
        AlertDialog.Builder ab = new AlertDialog.Builder(ManageCameras.this);
        ab.setTitle(getString(R.string.delete));
        ab.setMessage(getString(R.string.are_you_sure_you_want_to_delete) + List_camera.get(postion).mName + " ?");
        ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The id is read before `remove`, because removing shifts the later items down one
                // position.
                Utils.dbHelperCameraList.delete_camera(List_camera.get(postion).mId);
                Utils.dbHelperCameraList.update_not_show_camera(List_camera.get(postion).mId);
                List_camera.remove(postion);
                Adapter.notifyDataSetChanged();
            }
        });
        ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ab.create().show();
    }

    /**
     * Takes a `View` argument like a layout `onClick` handler; with both flags false,
     * `edit_camera` ignores the id 1 and opens add mode.
     */
    public void AddCamera(View v) {
        edit_camera(false, false, 1);

    }
}
