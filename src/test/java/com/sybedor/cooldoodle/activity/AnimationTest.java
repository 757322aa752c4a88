/*
 * Checks that Animation shows every page of a project once per repeat. The test opens Gallery on
 * the project first, then starts Animation with time 2 and speed 10. It swaps the SurfaceView's
 * holder for a BitmapHolder by reflection and fires surfaceCreated by hand, so drawing goes into a
 * bitmap. It then compares the colour sampled at each posted frame with the page colours in order.
 */
package com.sybedor.cooldoodle.activity;

import static com.sybedor.cooldoodle.activity.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	/** Robolectric's holder gives no canvas; this one draws into a bitmap and notes each frame. */
	static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		/**
		 * Frames can be added by the drawing side while the test thread polls the list, so a
		 * copy-on-write list is used.
		 */
		final List<Integer> frames = new CopyOnWriteArrayList<Integer>();

		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Pages are solid colours, so one pixel identifies which page was posted.
			frames.add(screen.getPixel(1, 1));
		}
	}

	@Test
	public void drawsEveryPageForEachTimeThenReturns() throws Exception {
		project("鱼", Color.RED, Color.BLUE);
		start(Gallery.class, new Intent(RuntimeEnvironment.getApplication(), Gallery.class)
				.putExtra("proName", "鱼").putExtra("proId", 1));
		Animation animation = start(Animation.class,
				new Intent().putExtra("time", 2).putExtra("speed", 10));

		SurfaceView surface = (SurfaceView) ((ViewGroup) animation
				.findViewById(android.R.id.content)).getChildAt(0);
		BitmapHolder holder = new BitmapHolder();
		// This replaces the surface's holder field; the callbacks registered on Robolectric's fake
		// holder are then handed the new one.
		Field field = surface.getClass().getDeclaredField("holder");
		field.setAccessible(true);
		field.set(surface, holder);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder()
				.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// This waits up to 100 × 20 ms = 2 s for the four frames expected from two pages shown
		// twice.
		for (int i = 0; i < 100 && holder.frames.size() < 4; i++) {
			Thread.sleep(20);
		}
		// The extra 150 ms lets any fifth frame arrive, which would make the list comparison fail.
		Thread.sleep(150);
		assertEquals(List.of(Color.RED, Color.BLUE, Color.RED, Color.BLUE), holder.frames);

		menu(animation, Menu.FIRST + 1);
		assertTrue(animation.isFinishing());
	}
}
