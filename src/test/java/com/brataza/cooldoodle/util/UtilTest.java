/*
 * Robolectric tests of FileManager and DbAdapter. They cover saving a bitmap to external storage
 * as a timestamped JPEG with a success toast, and refusing with a toast when no card is mounted.
 * They also check how putImg numbers and accepts pages. solid makes 40×30 one-colour bitmaps, so
 * decoded width and pixel colours can be checked.
 */
package com.brataza.cooldoodle.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private Bitmap solid(int color) {
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	@Test
	public void savesJpegInCoolDoodleOnCard() throws Exception {
		// The storage state must read as mounted before createDir, else it refuses, as
		// noCardIsRefused shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "CoolDoodle");
		FileManager files = new FileManager(app);
		assertTrue(files.createDir(dir.getPath()));
		files.saveBitmap(solid(Color.BLUE));

		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads just the header, giving the type and width without loading
		// pixels.
		options.inJustDecodeBounds = true;
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(40, options.outWidth);
		assertEquals("保存成功！路径：" + dir + File.separator, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noCardIsRefused() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The path does not matter; the refusal comes from the removed storage state.
		assertFalse(new FileManager(app).createDir("/tmp/CoolDoodle"));
		assertEquals("未检测到SD卡，请插入SD卡后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void putImgInsertsNextIdAndIgnoresIdPastCountPlusOne() {
		DbAdapter db = new DbAdapter(app);
		db.addProject("猫");
		// An imgId of -1 appends a page as id 1; id 3 then exceeds count + 1 = 2, so that call
		// stores nothing and the count stays 1.
		db.putImg(1, -1, solid(Color.RED));
		db.putImg(1, 3, solid(Color.GREEN));
		assertEquals(1, db.getAllImgs(1).size());
		// The next append takes id 2, so ids 1 and 2 hold red and blue and id 3 reads back null.
		db.putImg(1, -1, solid(Color.BLUE));
		assertEquals(Color.RED, db.getImgs(1, 1).getPixel(0, 0));
		assertEquals(Color.BLUE, db.getImgs(1, 2).getPixel(0, 0));
		assertNull(db.getImgs(1, 3));
	}
}
