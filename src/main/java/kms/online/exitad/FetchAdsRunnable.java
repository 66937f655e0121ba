/*
 * Runs ExitDialog.loadAds off the calling thread and catches any Exception, unchecked ones
 * included, so a failed fetch only prints a stack trace.
 */
package kms.online.exitad;

class FetchAdsRunnable implements Runnable {

	final ExitDialog dialog;

	FetchAdsRunnable(ExitDialog exitDialog) {
		dialog = exitDialog;
	}

	@Override
	public void run() {
		// Load Online Ad's
		try {
			// Get json data from REST apis...
			dialog.loadAds();

		} catch (Exception ex) { // eat exceptions

			ex.printStackTrace();
		}
	}

}
