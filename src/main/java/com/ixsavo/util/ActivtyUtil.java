/*
 * Static helpers that show messages to the user on Android: a modal alert with one acknowledging
 * button, or a short toast.
 */
package com.ixsavo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class ActivtyUtil {

	public static void showAlert(Context context, CharSequence titie,
			CharSequence message, CharSequence button) {
		new AlertDialog.Builder(context)
				.setTitle(titie)
				.setMessage(message)
				.setPositiveButton(button,
						new DialogInterface.OnClickListener() {
							// The click handler is empty, but pressing the positive button still
							// closes the dialog, because AlertDialog dismisses itself on button
							// clicks.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	public static void openToast(Context context, String showString) {
		Toast.makeText(context, showString, Toast.LENGTH_SHORT).show();

	}
}
