package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.idle;
import static talbevan.com.TestSupport.startNext;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import billing.BillingStandIn;
import service.MyService;
import talbevan.com.Object.Group;
import talbevan.com.TestSupport;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.database.DataSharePreference;
import talbevan.com.ipcam.R;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.PurchaseUtils;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class Hint_at_StartTest {

    /**
     * Set only by startHome; tests that build their own activity leave it null, which is why the
     * teardown checks it.
     */
    private ActivityController<Hint_at_Start> controller;

    @After
    public void closeHome() {
        if (controller != null) {
            // Moves the home activity through pause, stop and destroy in that order, so no home
            // screen from this test stays alive into the next one.
            controller.pause().stop().destroy();
        }
        BillingStandIn.setAnswerPaid(false);
        // the service built here is gone, but the static handler would outlive this test
        HandlerUtil.handler_service = null;
    }

    @Test
    public void homeShowsTheCurrentGroupsCamerasWithTheHint() throws Exception {
        addCamera("Door");
        Hint_at_Start home = startHome();
        assertEquals("Default", home.getTitle().toString());

        // At start-up the hint is the latest dialog. Its negative button turns the show-hint
        // preference off, and idle() runs the posted work before the preference is read.
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(DataSharePreference.GET_SHOW_HINT(home));

        ViewGroup grid = (ViewGroup) home.findViewById(R.id.grid);
        // With one camera the page holds that camera's cell followed by the add cell, and the page
        // label reads 1/1 because everything fits on a single page.
        assertEquals(2, grid.getChildCount());
        CameraImageView view = (CameraImageView) cell(home, 0).getChildAt(0);
        assertEquals("Door", view.getCameraInfoView().NAME);
        TextView label = (TextView) cell(home, 0).findViewById(R.id.cell_label);
        assertEquals("Door", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.VISIBLE, cell(home, 1).findViewById(R.id.cell_add).getVisibility());
        assertEquals("1/1", ((TextView) home.findViewById(R.id.txt_page)).getText().toString());

        // Pausing the activity stops the cell's live view. Resuming puts a new CameraImageView in
        // the cell, so the old object and the new one must differ.
        controller.pause();
        assertTrue(view.is_stopped());
        // back in front: the cell gets a new live view (it may already have failed to connect)
        controller.resume();
        CameraImageView again = (CameraImageView) cell(home, 0).getChildAt(0);
        assertNotSame(view, again);
        assertEquals("Door", again.getCameraInfoView().NAME);
    }

    @Test
    public void aCameraCellOpensFullViewWithItsId() throws Exception {
        // addCamera returns the new row id. The cell click must pass that id in the "id" extra of
        // the activity it starts for a result; the default of 0 means a missing extra fails the
        // check.
        int id = addCamera("Door");
        Hint_at_Start home = startHome();
        cell(home, 0).performClick();
        Intent full = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ActivityModeFull.class.getName(), full.getComponent().getClassName());
        assertEquals(id, full.getIntExtra("id", 0));
    }

    @Test
    public void viewGroupMakesThatGroupCurrent() throws Exception {
        // A second group is stored before the home screen opens, so the groups dialog lists two
        // rows, and position 1 is Garden. Its view button must update the in-memory current group,
        // the database flags (Default becomes inactive) and the title.
        Group garden = new Group();
        garden.setGroup_name("Garden");
        garden.insert();
        Hint_at_Start home = startHome();

        shadowOf(home).clickMenuItem(R.id.menu_groups);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_view).performClick();

        assertEquals("Garden", Utils.CURRENT_GROUP.getGroup_name());
        assertEquals("Garden", Utils.dbHelperCameraList.get_current_group().getGroup_name());
        assertEquals(0, Utils.dbHelperCameraList.get_default_group().getIsActive());
        assertEquals("Garden", home.getTitle().toString());
    }

    @Test
    public void aGroupWhoseIdStringIsClearedIsSavedEmpty() throws Exception {
        // The home screen is never opened here; the test only checks that Group.update writes an
        // empty camera-id string and does not keep the old one.
        addCamera("Door");
        Group group = Utils.dbHelperCameraList.get_current_group();
        group.setCameras_id("");
        group.update();
        assertEquals("", Utils.dbHelperCameraList.get_current_group().getCameras_id());
    }

    @Test
    public void aNewGroupWithAnExistingNameIsRefused() {
        // The positive button of the groups dialog opens AddEditGroup with Edit false. Saving the
        // existing name "Default" must show the toast, keep the screen open and leave only one
        // group stored.
        Hint_at_Start home = startHome();
        shadowOf(home).clickMenuItem(R.id.menu_groups);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AddEditGroup add = startNext(home, AddEditGroup.class);
        assertFalse(add.getIntent().getBooleanExtra("Edit", true));
        ((EditText) add.findViewById(R.id.edt_name)).setText("Default");
        add.findViewById(R.id.btn_right).performClick();
        assertEquals(add.getString(R.string.name_group_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, Utils.dbHelperCameraList.get_list_group().size());
    }

    @Test
    public void aCameraTickedForANewGroupStaysTickedWhenItsRowIsShownAgain() {
        TestSupport.insertCamera("Gate", "FI8918W", 1, 1, "", 0);
        AddEditGroup add = Robolectric.buildActivity(AddEditGroup.class, new Intent().putExtra("Edit", false)).setup().get();
        ListView list = (ListView) add.findViewById(R.id.list);
        // Each getView call passes a null convertView, so the second row is built fresh; it can
        // show the tick only if the click was recorded in the adapter's data and not just on the
        // clicked view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_run_background).performClick();
        CheckBox box = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_run_background);
        assertTrue(box.isChecked());
    }

    @Test
    public void backgroundPageStartsMyService() throws Exception {
        addCamera("Door");
        Hint_at_Start home = startHome();
        // Opening the page must register the static page handler, which is how MyService reports
        // back to this page later on.
        shadowOf(home).clickMenuItem(R.id.menu_background_mode);
        AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(HandlerUtil.handler_PageBackGroundMode);
        Button run = (Button) page.findViewById(R.id.btn_run_background);

        // no camera ticked yet: MyService is not started
        run.performClick();
        assertEquals(home.getString(R.string.select_cameras), ShadowToast.getTextOfLatestToast());
        // A null result means no service was started at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ListView list = (ListView) page.findViewById(R.id.list_background);
        // Once row 0 is ticked, the run button starts MyService, its label changes to Stop and the
        // row's checkbox is disabled while the service runs.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_run_background).performClick();
        run.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals(home.getString(R.string.stop), run.getText().toString());
        CheckBox box = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_run_background);
        assertFalse(box.isEnabled());
        // redrawn for Stop, the row still shows the camera ticked
        assertTrue(box.isChecked());

        // the notification's stop: MyService ends and tells the page (15)
        Robolectric.buildService(MyService.class, new Intent().setAction("StopService")).create().startCommand(0, 1);
        // idle() delivers the service's message to the page handler, which turns the button back
        // to Start.
        idle();
        assertEquals(home.getString(R.string.home_start), run.getText().toString());

        // Dismissing the page must clear the static handler, so that the service cannot reach a
        // page that is gone.
        page.dismiss();
        idle();
        assertNull(HandlerUtil.handler_PageBackGroundMode);
    }

    @Test
    public void resultOkFromFullViewStartsThePurchase() throws Exception {
        addCamera("Door");
        Hint_at_Start home = startHome();

        cell(home, 0).performClick();
        Intent full = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(full, Activity.RESULT_OK, null);
        idle();
        assertEquals(home.getString(R.string.home_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseUtils.get_purchase_status(home));

        BillingStandIn.setAnswerPaid(true);
        cell(home, 0).performClick();
        full = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(full, Activity.RESULT_OK, null);
        idle();
        assertTrue(PurchaseUtils.get_purchase_status(home));
    }

    // ---- helpers ----

    private Hint_at_Start startHome() {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // it posted, so the hint and the grid exist before the test looks at them.
        controller = Robolectric.buildActivity(Hint_at_Start.class).setup();
        idle();
        return controller.get();
    }

    /** A camera of the brand-92 model 1 on a local port where nothing listens, in the current group. */
    private static int addCamera(String name) throws Exception {
        // Returns the id of the stored camera, which aCameraCellOpensFullViewWithItsId compares
        // with the intent extra.
        return TestSupport.addCamera(name, "FI8918W", 1, TestSupport.freePort(), "", 0);
    }

    private static ViewGroup cell(Hint_at_Start home, int i) {
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.grid);
        // The number of columns follows Utils.MODE: 1 for MODE2, 3 for MODE9 and 2 for any other
        // mode. The grid's children are rows of cells, so with 2 columns index 3 is row 3 / 2 = 1,
        // column 3 % 2 = 1.
        int columns = Utils.MODE == Utils.MODE2 ? 1 : (Utils.MODE == Utils.MODE9 ? 3 : 2);
        return (ViewGroup) ((ViewGroup) grid.getChildAt(i / columns)).getChildAt(i % columns);
    }
}
