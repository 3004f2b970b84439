package talbevan.com.util;

import libs.ipcam.cameraapp.R;

/** Themes and their accent colours, both indexed by Utils.Theme_index (0 light, 1 dark). */
public class CustomTheme {

	/**
	 * Same order as colorAccent. A new theme must be added to both arrays.
	 */
	public static int[] THEME = {R.style.AppTheme_Light, R.style.AppTheme_Dark};

	public static int[] colorAccent = {R.color.colorAccent_light, R.color.colorAccent_dark};
}
