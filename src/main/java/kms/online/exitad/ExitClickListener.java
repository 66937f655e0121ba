/*
 * Handles the dialog's Exit button by finishing the host activity, which must be an Activity for
 * the cast, and then ending the whole process with System.exit.
 */
package kms.online.exitad;

import android.app.Activity;
import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final ExitDialog dialog;

	ExitClickListener(ExitDialog exitDialog) {
		dialog = exitDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		((Activity) dialog.context).finish();
		System.exit(0);
	}

}
