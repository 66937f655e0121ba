/*
 * Posted to the UI thread by BannerCallback so the exit dialog is shown there.
 */
package kms.online.exitad;

class ShowDialogRunnable implements Runnable {

	final BannerCallback callback;

	ShowDialogRunnable(BannerCallback bannerCallback) {
		callback = bannerCallback;
	}

	@Override
	public void run() {
		callback.dialog.showDialog("");
	}

}
