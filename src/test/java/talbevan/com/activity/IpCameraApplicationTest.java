/*
 * One test checking that Robolectric starts the app through IpCameraApplication, and that this
 * start-up leaves the static settings in Utils and PurchaseUtils set for the one-brand, in-app
 * purchase variant with both databases ready to use.
 */
package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talbevan.com.util.PurchaseUtils;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class IpCameraApplicationTest {

    @Test
    public void startsThroughTheApplicationAsTheOneBrandLiteVariant() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IpCameraApplication);
        assertEquals(Utils.APP_TYPE_ONE_BRAND, Utils.APP_TYPE);
        assertEquals(92, Utils.App_Brand.id);
        assertEquals("Foscam", Utils.AppName);
        assertEquals(Utils.INAPP_PURCHASE_ANDROID, Utils.PUCHASED_TYPE);
        assertEquals("fullversion", PurchaseUtils.SKU_IPCAM);
        // the copied model database answers, and the camera database holds the current group
        Cursor models = Utils.dbHelper.get_model_by_brand(92);
        assertTrue(models.getCount() >= 3);
        models.close();
        assertNotNull(Utils.CURRENT_GROUP);
        // The in-memory current group and the database's active group must be the same row.
        assertEquals(Utils.CURRENT_GROUP.getId(), Utils.dbHelperCameraList.get_current_group().getId());
        assertTrue(AdsUtils.myAds != null);
    }
}
