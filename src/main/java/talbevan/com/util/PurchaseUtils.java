/*
 * Holds in-app purchase settings in static fields and reads or writes the purchased flag through
 * DataSharePreference. Init_purchased must run before SKUS_PAID is read, since its single entry
 * starts as null.
 */
package talbevan.com.util;

import android.content.Context;

import talbevan.com.database.DataSharePreference;

public class PurchaseUtils {
	
	public static String base64EncodedPublicKey = "";
	public static String[]  SKUS_PAID = {null};
	public static String SKU_IPCAM ;
	
	
	public static final int RC_REQUEST = 10001;
	/**
	 * Stores the SKU and puts it as the only entry of SKUS_PAID.
	 */
	public static void Init_purchased(String sku){
		SKU_IPCAM = sku;
		SKUS_PAID[0] = SKU_IPCAM;
	}
	public static void set_key(String key){
		base64EncodedPublicKey = key;
	}
	
	/**
	 * Persists the purchased flag as true; set_is_unpurchase writes false to the same flag.
	 */
	public static void set_is_purchase(Context activity){
		DataSharePreference.SET_IS_PURCHASE(activity , true);
	}
	public static void set_is_unpurchase(Context activity){
		
		DataSharePreference.SET_IS_PURCHASE(activity ,false);
	}
	public static boolean get_purchase_status(Context activity){
		return DataSharePreference.GET_PURCHASE_STATUS(activity);
	}
	
	/**
	 * Both log helpers forward to Utils.Log in the same way.
	 */
	public static void print_log(String ten, String ndung){
		Utils.Log(ten, ndung);		
	}
	public static void print_error_log(String ten, String ndung){
		Utils.Log(ten, ndung);
	}
	
}
