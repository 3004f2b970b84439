package talbevan.com.activity;

import java.lang.reflect.Field;

import talbevan.com.util.Utils;

/**
 * The ad identifiers of this app, picked from the AdsUtils groups: the talbevan_com_foscam group
 * for that package, else the group named after the one brand (Utils.App_Brand), else the
 * TalbeVanLite group.
 */
public class Ads {

    private String AppID = AdsUtils.TalbeVanLiteAppID;
    private String AdsUnitID_Full = AdsUtils.TalbeVanLiteAdsUnitID_Full;

    public Ads() {
        if ("talbevan.com.foscam".equals(Utils.PACKAGE_NAME)) {
            AppID = AdsUtils.talbevan_com_foscam_AppID;
            AdsUnitID_Full = AdsUtils.talbevan_com_foscam_Full;
        } else if (Utils.APP_TYPE == Utils.APP_TYPE_ONE_BRAND && Utils.App_Brand != null) {
            set_brand(Utils.App_Brand.name);
        }
    }

    /**
     * Finds the group whose field prefix matches the brand name, ignoring case, spaces and
     * punctuation ("D-Link" matches Dlink, "2N" matches _2N).
     */
    private void set_brand(String brand_name) {
        String brand = simplify(brand_name);
        for (Field field : AdsUtils.class.getFields()) {
            String name = field.getName();
            if (!name.endsWith("AppID") || name.startsWith("talbevan_com_")) continue;
            String prefix = name.substring(0, name.length() - "AppID".length());
            if (simplify(prefix).equals(brand)) {
                try {
                    AppID = (String) field.get(null);
                    AdsUnitID_Full = (String) AdsUtils.class.getField(prefix + "AdsUnitID_Full").get(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    private static String simplify(String name) {
        return name.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    public String getAppID() {
        return AppID;
    }

    public String getAdsUnitID_Full() {
        return AdsUnitID_Full;
    }
}
