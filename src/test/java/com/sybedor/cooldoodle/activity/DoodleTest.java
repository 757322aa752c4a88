/*
 * Robolectric tests of the Doodle drawing screen, driven through the Ui helpers. Each test stores
 * a project named 猫 and opens one of its pages as Gallery would. It strokes the page view, uses
 * the options menu and dialogs, and then reads pixels from a screenshot or from the database.
 */
package com.sybedor.cooldoodle.activity;

import static com.sybedor.cooldoodle.activity.Ui.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.sybedor.cooldoodle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoodleTest {

	/**
	 * s_color and s_paintW are static and outlive each activity, so they are reset to keep tests
	 * independent.
	 */
	@Before
	public void resetBrush() {
		Doodle.s_color = Color.GREEN;
		Doodle.s_paintW = 5;
	}

	/** Opens page imgId of project 1 the way Gallery does: new page (-1) or edit. */
	private Doodle open(int imgId) {
		Gallery gallery = start(Gallery.class, new Intent(RuntimeEnvironment.getApplication(),
				Gallery.class).putExtra("proName", "猫").putExtra("proId", 1));
		// doDoodle records an intent on the gallery; started() takes it and Doodle is launched
		// with it.
		gallery.doDoodle(1, imgId);
		return start(Doodle.class, started(gallery));
	}

	/**
	 * Menu item 2 opens ColorPickerDialog; the swatch is found by its background colour and
	 * clicked.
	 */
	private void pick(Doodle doodle, int color) {
		menu(doodle, 2);
		swatch(dialog().getWindow().getDecorView(), color).performClick();
		idle();
	}

	/**
	 * Depth-first search for the first clickable view whose ColorDrawable background matches;
	 * gives null if none matches.
	 */
	private View swatch(View view, int color) {
		if (view.hasOnClickListeners() && view.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) view.getBackground()).getColor() == color) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = swatch(((ViewGroup) view).getChildAt(i), color);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void fingerDrawsStrokeOnPage() {
		project("猫");
		View page = page(open(-1));
		// A horizontal stroke at y = 100 with width 5 paints (50,100) but cannot reach y = 120.
		stroke(page, 10, 100, 100, 100);
		assertEquals(Color.GREEN, shot(page).getPixel(50, 100));
		assertEquals(Color.TRANSPARENT, shot(page).getPixel(50, 120));
	}

	@Test
	public void pickedColourDrawsNextStroke() {
		project("猫");
		Doodle doodle = open(-1);
		pick(doodle, Color.RED);
		assertFalse(dialog().isShowing());
		assertEquals(Color.RED, Doodle.s_color);
		stroke(page(doodle), 10, 100, 100, 100);
		assertEquals(Color.RED, shot(page(doodle)).getPixel(50, 100));
	}

	@Test
	public void brushWidthAppliesOnConfirmOnly() {
		project("猫");
		Doodle doodle = open(-1);
		menu(doodle, 3);
		((SeekBar) dialog().findViewById(R.id.seek_paint)).setProgress(19);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, Doodle.s_paintW);
		stroke(page(doodle), 10, 100, 100, 100);
		// (50,108) is 8 px from the line: width 5 misses it, while the width-20 stroke below
		// reaches it at y = 208.
		assertEquals(Color.TRANSPARENT, shot(page(doodle)).getPixel(50, 108));

		menu(doodle, 3);
		((SeekBar) dialog().findViewById(R.id.seek_paint)).setProgress(19);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(20, Doodle.s_paintW);
		stroke(page(doodle), 10, 200, 100, 200);
		assertEquals(Color.GREEN, shot(page(doodle)).getPixel(50, 208));

		// The next page shows width 20; confirming it untouched keeps 20.
		menu(doodle = open(-1), 3);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(20, Doodle.s_paintW);
	}

	@Test
	public void eraserTurnsOnAndOff() {
		project("猫");
		Doodle doodle = open(-1);
		View page = page(doodle);
		stroke(page, 10, 100, 100, 100);
		// Menu 4 toggles the eraser, and a toast states which way; erased pixels become
		// transparent.
		menu(doodle, 4);
		assertEquals("橡皮打开，再次点击关闭。", ShadowToast.getTextOfLatestToast());
		stroke(page, 10, 100, 100, 100);
		assertEquals(Color.TRANSPARENT, shot(page).getPixel(50, 100));
		menu(doodle, 4);
		assertEquals("橡皮关闭，再次点击打开。", ShadowToast.getTextOfLatestToast());
		stroke(page, 10, 100, 100, 100);
		assertEquals(Color.GREEN, shot(page).getPixel(50, 100));
	}

	@Test
	public void copiesPreviousPageOrSaysThereIsNone() {
		project("猫", Color.RED, Color.BLUE);
		Doodle doodle = open(-1);
		// On a new page, menu 5 copies the last stored page, blue; on page 2, after clearing with
		// menu 6, it copies page 1, red.
		menu(doodle, 5);
		assertEquals(Color.BLUE, shot(page(doodle)).getPixel(5, 5));
		doodle = open(2);
		menu(doodle, 6);
		menu(doodle, 5);
		assertEquals(Color.RED, shot(page(doodle)).getPixel(5, 5));

		// Page 1 has no previous page, so only a toast appears.
		menu(open(1), 5);
		assertEquals("没有上一页哦^-^!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearEmptiesPage() {
		project("猫", Color.RED);
		Doodle doodle = open(1);
		menu(doodle, 6);
		assertEquals(Color.TRANSPARENT, shot(page(doodle)).getPixel(5, 5));
	}

	@Test
	public void undoRemovesLastStrokeAndKeepsTheFirstColour() {
		project("猫");
		Doodle doodle = open(-1);
		pick(doodle, Color.RED);
		stroke(page(doodle), 10, 100, 100, 100);
		pick(doodle, Color.BLUE);
		stroke(page(doodle), 10, 200, 100, 200);
		// Menu 8 undoes only the blue stroke; the earlier stroke stays red after the later colour
		// pick.
		menu(doodle, 8);
		assertEquals(Color.RED, shot(page(doodle)).getPixel(50, 100));
		assertEquals(Color.TRANSPARENT, shot(page(doodle)).getPixel(50, 200));
	}

	@Test
	public void saveUpdatesEditedPage() {
		project("猫", Color.RED);
		Doodle doodle = open(1);
		stroke(page(doodle), 10, 100, 100, 100);
		// Menu 7 overwrites page 1 in place: the count stays 1, and the red background keeps the
		// new green stroke.
		menu(doodle, 7);
		assertTrue(doodle.isFinishing());
		assertEquals(1, db().getAllImgs(1).size());
		assertEquals(Color.GREEN, db().getImgs(1, 1).getPixel(50, 100));
		assertEquals(Color.RED, db().getImgs(1, 1).getPixel(5, 5));
	}

	@Test
	public void backAsksAndSavesNothing() {
		project("猫");
		Doodle doodle = open(-1);
		stroke(page(doodle), 10, 100, 100, 100);
		// Back asks for confirmation, and accepting finishes without storing the stroke.
		doodle.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(doodle.isFinishing());
		assertEquals(0, db().getAllImgs(1).size());
	}
}
