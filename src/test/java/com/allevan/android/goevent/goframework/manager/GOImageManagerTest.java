/*
 * Checks how GOImageManager finds design images and how ImageCache weighs bitmaps, under
 * Robolectric. The first test writes a PNG into the design folder and flushes the manager so it
 * reads that folder again. Drawables are then asked for by name: a file in the design folder wins,
 * a name found only among the app's resources falls back to them, and an unknown name gives null.
 * setImage finishes asynchronously, so the test pumps the main looper until the view has a
 * drawable.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.bumptech.glide.util.LruCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GOImageManagerTest {

	@Test
	public void designImagesComeFromTheDesignFolderElseFromTheResourcesAndLoadThroughGlide() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File design = new File(GOFileUtils.getDesignPath(app));
		design.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(design, "leftmenu_background.png"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GOImageManager images = GOImageManager.from(app);
		// Drops what the manager had loaded before, so the file just written is the one it finds.
		images.flush(app);

		// Design images are made for 320 dpi: the 40 px wide file is 20 px wide on this 160 dpi screen.
		assertEquals(20, ((BitmapDrawable) images.getDesignDrawable("leftmenu_background")).getBitmap().getWidth());
		// No file of this name is in the design folder, so this drawable can only come from the
		// app's resources.
		assertEquals(48, images.getDesignDrawable("menubar_button_whatson").getIntrinsicWidth());
		assertNull(images.getDesignDrawable("no_such_image"));

		ImageView view = new ImageView(app);
		images.setImage("menubar_button_whatson", view);
		// Up to 100 rounds of 20 ms, about two seconds in all; the result reaches the view through
		// the main looper, which Robolectric runs only when it is idled.
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(view.getDrawable());
	}

	@Test
	public void theImageCacheCountsABitmapByItsSizeInKilobytes() {
		ImageCache.getInstance().flush();
		ImageCache.getInstance().put("marker", Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
		// The cache is flushed just before, so it holds only this bitmap: 64 × 32 pixels × 4 bytes
		// for ARGB_8888 is 8192 bytes, counted as 8.
		assertEquals(8, ((LruCache) ReflectionHelpers.getField(ImageCache.getInstance(), "cache")).getCurrentSize());
	}
}
