/*
 * Full-screen image viewer that pages through ImageItem entries, saves the visible bitmap to
 * external storage, shares it or sets it as wallpaper, and loads more entries when the user nears
 * the end. onCreate builds the list from intent extras or from fetchNewImages, hands it to
 * ImagePagerAdapter and wires up the button and page listeners. The adapter holds this same list,
 * so entries appended later appear once notifyDataSetChanged runs. The listener and task classes
 * in this package read and write position, loading and hasMore. Save, share and wallpaper all read
 * pager.currentImageView, which the adapter sets for the visible page.
 */
package kms.gallery.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kms.online.images.ImageItem;
import kms.wellwishes.AdManager;
import kms.wellwishes.NoInternetActivity;
import kms.wellwishes.R;

public class DetailsActivity extends Activity
{
	GalleryViewPager pager;
	ImagePagerAdapter adapter;
	ImageView saveButton;
	ImageView shareButton;
	ImageView wallpaperButton;
	ImageView prevButton;
	ImageView nextButton;

	/**
	 * Backing list of ImageItem objects, shared by reference with the adapter and appended to by
	 * PublishResultsRunnable.
	 */
	ArrayList images;
	/**
	 * Index of the selected page, kept current by PageChangeListener and read by the prev/next
	 * buttons, updateNavButtons and saveImage.
	 */
	int position;
	/**
	 * Category passed to AdManager.fetchImages; stays empty unless the intent carries a
	 * categoryCode extra.
	 */
	String categoryCode = "";
	/**
	 * Cleared once a fetch yields no unseen images, which stops PageChangeListener from starting
	 * further loads.
	 */
	boolean hasMore = true;
	/**
	 * True while a LoadImagesTask is running, so that only one load is started at a time; set in
	 * onPreExecute and cleared by PublishResultsRunnable.
	 */
	boolean loading = false;
	/**
	 * Batch size and prefetch trigger: with 50 and 60 images loaded, a load starts once position +
	 * 1 exceeds 60 - 25 = 35.
	 */
	int pageSize = 50;
	
	private LinearLayout adLayout;

	/**
	 * An empty path sends nothing; otherwise the file URI goes into a send intent, offered through
	 * a chooser.
	 */
	private void shareImage(String imagePath)
	{
		if ( !imagePath.equals("") )
		{
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpg");
			Uri imageUri = Uri.fromFile(new File(imagePath));
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
			startActivity(Intent.createChooser(share, "Share"));
		}
	}
	
	/**
	 * Takes the bitmap from the pager's current image view, re-encodes it as JPEG at quality 40
	 * and writes it under a folder on external storage. If storage is not mounted, nothing is
	 * written, and any exception is only printed. With forShare true the written file is shared;
	 * otherwise a toast confirms the save.
	 */
	void saveImage(boolean forShare)
	{
		try
		{
			Bitmap bm;
			// The cast expects a BitmapDrawable; any other drawable throws and ends in the generic
			// catch.
			BitmapDrawable tempDrawable = (BitmapDrawable) pager.currentImageView
					.getDrawable();
			bm = tempDrawable.getBitmap();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				File mediaStorage = new File(
						Environment.getExternalStorageDirectory()
								+ "/RangoliGallery/");
				if (!mediaStorage.exists())
				{
					mediaStorage.mkdirs();
				}

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
				String nameImage = ((ImageItem) images.get(position)).getImage();
				// Keeps the text after the last slash, so "cat/pic1.jpg" becomes "pic1.jpg"; with
				// no slash, lastIndexOf gives -1 and the whole string is kept.
				nameImage = nameImage.substring(nameImage.lastIndexOf("/") + 1);
				File f = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "/RangoliGallery/" + nameImage);
				// An existing file with the same name is replaced, so saving the same image twice
				// overwrites it.
				if ( f.exists() )
					f.delete();
				
				f.createNewFile();
				// write the bytes in file
				FileOutputStream fo = new FileOutputStream(f);
				try
				{
					fo.write(bytes.toByteArray());
				} finally
				{
					// Closing in finally releases the stream even when the write throws.
					fo.close();
				}
				
                // Asks the media scanner to index the new file so that gallery apps can list it.
                MediaScannerConnection.scanFile(this, new String[]{f.toString()}, null, new ScanCompletedListener(this));
                
				if ( forShare )
				{
					shareImage(f.getAbsolutePath());
				}
				else
				{
					Toast toast = Toast.makeText(getBaseContext(),
							"Image Saved.", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks AdManager for a batch and keeps only entries whose image string matches none of the
	 * entries present before the loop. For example, with images A,B and a batch B,C,D the result
	 * is C,D. It does not append to images; the caller does. An empty result sets hasMore to
	 * false.
	 */
	final ArrayList fetchNewImages()
	{
		ArrayList unseenImages = new ArrayList();
		
		ArrayList newImages = AdManager.fetchImages(getBaseContext(), categoryCode, pageSize);
		if ( images==null )
		{
			images = new ArrayList();
		}
		int currentSize = images.size();

		for ( int i=0; i<newImages.size() && i < pageSize; i++ )
		{
			boolean alreadyExists = false;
			// Compares only against the first currentSize entries, so the scan ignores entries
			// added later.
			for ( int j=0; j < currentSize; j++ )
			{
				if ( ((ImageItem) images.get(j)).getImage().equals( ((ImageItem) newImages.get(i)).getImage() ) )
				{
					alreadyExists = true;
				}
			}
			if ( !alreadyExists )
			{
				unseenImages.add( newImages.get(i) );
			}
		}
		if ( unseenImages.size() <= 0 )
		{
			hasMore  = false; 
		}
		return unseenImages;
	}
	
	/**
	 * Without a network connection, opens NoInternetActivity, finishes this activity and returns
	 * false.
	 */
	final boolean ensureInternet()
	{
		if ( !AdManager.isNetworkConnected(getBaseContext()) )
		{
			Intent intent = new Intent(this, NoInternetActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
		return true;
	}
	
	/**
	 * Confirms before changing the wallpaper; the bitmap is applied by WallpaperDialogListener
	 * when "Yes" is pressed. A failure to read the view shows the exception message.
	 */
	final void setAsWallpaper()
	{
		try
		{
			Bitmap bitmap = ((BitmapDrawable) pager.currentImageView.getDrawable()).getBitmap();
			if (bitmap != null)
			{
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("Do you want to set this image as Wallpaper?")
				.setPositiveButton("Yes", new WallpaperDialogListener(this, bitmap))
				.setNegativeButton("No", null).show();
			}
		} catch (Exception e)
		{
			Toast toast = Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * With 3 images, position 0 shows only Next, position 2 only Prev, and position 1 shows both;
	 * with one image both are hidden.
	 */
	protected void updateNavButtons()
	{
		if ( position > 0)
		{
			prevButton.setVisibility(View.VISIBLE);
		}
		else
		{
			prevButton.setVisibility(View.GONE);
		}
		if ( position < images.size()-1  )
		{
			nextButton.setVisibility(View.VISIBLE);
		}
		else
		{
			nextButton.setVisibility(View.GONE);
		}
	}
	
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_details);

		saveButton = (ImageView) findViewById(R.id.btnSave);
		shareButton = (ImageView) findViewById(R.id.btnShare);
		wallpaperButton = (ImageView) findViewById(R.id.btnWallpaper);
		saveButton.setOnClickListener(new SaveClickListener(this));
		shareButton.setOnClickListener(new ShareClickListener(this));
		wallpaperButton.setOnClickListener(new WallpaperClickListener(this));
		
		prevButton = (ImageView) findViewById(R.id.btnPre);
		prevButton.setOnClickListener(new PrevClickListener(this));
		nextButton = (ImageView) findViewById(R.id.btnNxt);
		nextButton.setOnClickListener(new NextClickListener(this));
		
		// Extras are applied in order and later ones win, so an imagePath extra replaces any
		// imageData list with a single-entry list.
		if ( getIntent().hasExtra("imageData") )
		{
			images = getIntent().getParcelableArrayListExtra("imageData");
			ensureInternet();
		}
		if ( getIntent().hasExtra("categoryCode") )
		{
			categoryCode = getIntent().getStringExtra("categoryCode");
		}
		if (getIntent().hasExtra("imageData"))
		{
			images = getIntent().getParcelableArrayListExtra("imageData");
		}
		if (getIntent().hasExtra("imagePath"))
		{
			images = new ArrayList();
			images.add(new ImageItem( getIntent().getStringExtra("imagePath"), "", 0, "" ) );
		}
		// Only when no extra supplied a list is a fetch done here; an empty result sends the user
		// to NoInternetActivity and finishes this activity.
		if ( images==null )
		{
			images = fetchNewImages();
			if ( images.size() <= 0 )
			{
				Intent intent = new Intent(this, NoInternetActivity.class);
				startActivity(intent);
				finish();
			}
		}

		adapter = new ImagePagerAdapter(this, images);

		pager = (GalleryViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener( new PageChangeListener(this) );
		pager.setAdapter(adapter);

		// The optional index extra selects the starting page; without it the pager opens at 0.
		if (getIntent().hasExtra("index"))
		{
			int intentPosition = getIntent().getIntExtra("index", 0);
			pager.setCurrentItem(intentPosition);
		}

		// Skips the network check when the empty-fetch branch has already finished the activity.
		if ( !isFinishing() )
		{
			ensureInternet();
		}
		updateNavButtons();
		
		// Container that the shared banner view is added to in onResume and removed from in
		// onPause.
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first resets a zoomed image; only an unzoomed image lets Back reach the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && pager.currentImageView.isZoomed())
		{
			pager.currentImageView.resetZoom();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onPause() {
		super.onPause();
		// Detaches the shared banner so it can be reattached elsewhere, because a view can have
		// only one parent.
		adLayout.removeView(AdManager.adLayout);
	}
	protected void onResume() {
		super.onResume();
		AdManager.showBannerAd(this);
		// Adds the banner only if AdManager has created one.
		if (AdManager.adLayout != null)
			adLayout.addView(AdManager.adLayout);
	}
}
