/*
 * Receives each finished banner image. When an update is mandatory and auto-show is on, it opens
 * the exit dialog on the UI thread. Otherwise it moves to the next ad package and preloads that
 * package's banner.
 */
package kms.online.exitad;

import android.app.Activity;
import android.graphics.Bitmap;

class BannerCallback implements BitmapCallback {

	final ExitDialog dialog;

	BannerCallback(ExitDialog exitDialog) {
		dialog = exitDialog;
	}

	@Override
	public void onImageLoaded(Bitmap image) {
		if (ExitDialog.updateNecessary && ExitDialog.autoShow) {
			((Activity) dialog.context).runOnUiThread(new ShowDialogRunnable(
					this));
		} else {
			if (ExitDialog.adPackages != null) {
				dialog.index++;
				if (dialog.index < ExitDialog.adPackages.size())
					dialog.showBanner((String) ExitDialog.adPackages.get(dialog.index));
			}
		}
	}
}
