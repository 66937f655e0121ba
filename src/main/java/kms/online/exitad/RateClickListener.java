/*
 * Dialog button listener that holds its ExitDialog and, when clicked, starts a view intent for a
 * market details link, ignoring which button fired.
 */
package kms.online.exitad;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateClickListener implements DialogInterface.OnClickListener {

	final ExitDialog dialog;

	RateClickListener(ExitDialog exitDialog) {
		dialog = exitDialog;
	}

	/**
	 * Opens this app's own store page.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The package name comes from the dialog's context at click time, so the link follows
		// whichever app hosts the dialog.
		dialog.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + dialog.context.getPackageName())));
	}

}
