/*
 * Calls ImageApi's static methods directly with the application context and checks the ImageItems
 * it builds from the stub server's answers.
 */
package kms.online.images;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ImageApi as a caller uses it, against the stub server of stubs/ and its stubs/data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageApiTest
{
	Context context;

	@Before
	public void application()
	{
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void getImagesReturnsTheAskedPageOfACategory()
	{
		// Page 2 at two per page holds only the third item of diwali, which is lotus.
		ArrayList images = ImageApi.getImages(context, "diwali", 2, 2);

		assertEquals(1, images.size());
		assertEquals("diwali/lotus.png", ((ImageItem) images.get(0)).getImage());
	}

	@Test
	public void getImagesIsEmptyForAnAnswerThatIsNotTheJsonOrWhenOffline()
	{
		// A category with no JSON answer gives an empty list, not an exception.
		assertTrue(ImageApi.getImages(context, "nosuch", 1, 5).isEmpty());

		// Offline, even a known category gives an empty list.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertTrue(ImageApi.getImages(context, "diwali", 1, 5).isEmpty());
	}

	@Test
	public void getCategoriesPutsEachUnderItsParent()
	{
		// Only top-level categories come back; peacock is reached as diwali's child and carries
		// its own picture path.
		ArrayList categories = ImageApi.getCategories(context);

		assertEquals(2, categories.size());
		ImageItem diwali = (ImageItem) categories.get(0);
		assertEquals("diwali", diwali.code);
		assertEquals(1, diwali.childCount);
		ImageItem peacock = (ImageItem) diwali.children.get(0);
		assertEquals("peacock", peacock.getName());
		assertEquals("diwali/peacock/blue.png", peacock.getImage());
		assertEquals("flowers", ((ImageItem) categories.get(1)).code);
	}
}
