/*
 * Handles taps on the exit dialog's banner; currentPackage is read at each click, not at
 * construction, so the opened store page follows the package the dialog holds at tap time.
 */
package kms.online.exitad;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AdClickListener implements View.OnClickListener {

	final ExitDialog dialog;

	AdClickListener(ExitDialog exitDialog) {
		dialog = exitDialog;
	}

	/**
	 * Opens the store page of the advertised package.
	 */
	@Override
	public void onClick(View view) {
		dialog.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + dialog.currentPackage)));
	}

}
