/*
 * Helpers that drive the activities as a user would under Robolectric: start screens, click menu
 * items and dialog buttons, draw strokes, and screenshot a view. Every action idles the main
 * looper afterwards, so posted work is done before the test asserts. project seeds the database
 * the same way the app stores pages.
 */
package com.sybedor.cooldoodle.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brataza.cooldoodle.util.DbAdapter;
import com.sybedor.cooldoodle.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as a user: menus, dialog buttons, strokes, and reading the page. */
final class Ui {

	/**
	 * Page size used for seeded pages, screenshots and the animation test's bitmap.
	 */
	static final int W = 320, H = 470;

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before the looper
		// is idled.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * Idling first lets a dialog shown by posted work become the latest one.
	 */
	static Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		idle();
	}

	static Intent started(Activity activity) {
		// Each call takes the next queued intent, so a second call does not see the same one;
		// gives null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	static DbAdapter db() {
		return new DbAdapter(RuntimeEnvironment.getApplication());
	}

	/** A project with one full page of each colour, stored as the app stores pages. */
	static void project(String name, int... colors) {
		db().addProject(name);
		// The new project's id is taken as the project count, which holds only while ids follow
		// the order in which projects are added.
		int proId = db().getProList().size();
		for (int color : colors) {
			Bitmap page = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			page.eraseColor(color);
			// imgId -1 appends, so pages get ids 1, 2, … in the order of colors.
			db().putImg(proId, -1, page);
		}
	}

	static View page(Doodle doodle) {
		// Child 1 of the doodle layout is the page view that takes touches.
		return ((ViewGroup) doodle.findViewById(R.id.ly_doodleveiew)).getChildAt(1);
	}

	static void stroke(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// Down, one move and up give a single straight segment from (x1,y1) to (x2,y2).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** What the page view shows. */
	static Bitmap shot(View view) {
		Bitmap shot = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// Drawing into an offscreen canvas captures the view's content without needing a window.
		view.draw(new Canvas(shot));
		return shot;
	}
}
