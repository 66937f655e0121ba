/*
 * Only inflates activity_no_internet; it reads no extras and starts no work, so every launch shows
 * the same screen.
 */
package kms.wellwishes;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened instead of the gallery when there is no connection or nothing could be fetched.
 */
public class NoInternetActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_internet);
	}
}
