/*
 * End-to-end tests that start from the launcher activity found in the manifest.
 * launcherOpensEveryScreen walks from Project to Gallery to Doodle and back, then starts
 * Animation, checking intent extras, stored pages and titles at each step. The other tests check
 * grid covers, the default name for a blank name, and the exit confirmation.
 */
package com.sybedor.cooldoodle.activity;

import static com.sybedor.cooldoodle.activity.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybedor.cooldoodle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

	/** Starts the activity that the manifest names as the launcher. */
	private Project launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The first resolved launcher entry is taken; asSubclass throws if it is not a Project.
		String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		return start(Class.forName(name).asSubclass(Project.class), main);
	}

	private void newProject(Project project, String name) {
		// Menu 2 opens the name dialog, whose edit_input takes the name before OK.
		menu(project, 2);
		((EditText) dialog().findViewById(R.id.edit_input)).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void launcherOpensEveryScreen() throws Exception {
		Project project = launch();
		// With no projects, a hint dialog appears at launch.
		assertEquals("还没有涂鸦动画哦，请点击 菜单 -> 新建项目 添加涂鸦动画~~",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		newProject(project, "猫");
		assertEquals("猫", db().getProList().get(0).get("pro_name"));
		GridView grid = (GridView) project.findViewById(R.id.grid_view);
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		Intent open = started(project);
		assertEquals(Gallery.class.getName(), open.getComponent().getClassName());
		assertEquals("猫", open.getStringExtra("proName"));
		assertEquals(1, open.getIntExtra("proId", 0));
		Gallery gallery = start(Gallery.class, open);
		TextView title = (TextView) gallery.findViewById(R.id.pro_gallery_title);
		assertEquals("猫", title.getText().toString());

		menu(gallery, 2);
		Intent draw = started(gallery);
		// Menu 2 in Gallery starts Doodle with imgId -1, meaning a new page.
		assertEquals(-1, draw.getIntExtra("imgId", 0));
		Doodle doodle = start(Doodle.class, draw);
		stroke(page(doodle), 10, 100, 100, 100);
		menu(doodle, 3);
		// The brush dialog's bar runs 0 to 23; cancelling leaves the width unchanged.
		assertEquals(23, ((SeekBar) dialog().findViewById(R.id.seek_paint)).getMax());
		press(DialogInterface.BUTTON_NEGATIVE);
		menu(doodle, 7);
		assertTrue(doodle.isFinishing());
		// The saved page 1 holds the stroke in the current brush colour.
		assertEquals(Doodle.s_color, db().getImgs(1, 1).getPixel(50, 100));
		// Robolectric does not return from Doodle by itself, so the result is delivered by hand;
		// after idling, the title shows the new page as p1.
		shadowOf(gallery).receiveResult(draw, 0, null);
		idle();
		assertEquals("猫-p1", title.getText().toString());

		menu(gallery, 4);
		AlertDialog play = (AlertDialog) dialog();
		((SeekBar) play.findViewById(R.id.seek_time)).setProgress(2);
		((SeekBar) play.findViewById(R.id.seek_speed)).setProgress(9);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent animate = null;
		// The Animation intent appears later, so this polls up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && animate == null; i++) {
			Thread.sleep(50);
			animate = started(gallery);
		}
		assertEquals(Animation.class.getName(), animate.getComponent().getClassName());
		assertEquals(3, animate.getIntExtra("time", 0));
		assertEquals(10, animate.getIntExtra("speed", 0));
		assertNotNull(start(Animation.class, animate));
	}

	@Test
	public void gridShowsPageOneOrTheIcon() throws Exception {
		project("红", Color.RED);
		project("空");
		Project project = launch();
		GridView grid = (GridView) project.findViewById(R.id.grid_view);
		for (int i = 0; i < 2; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			Bitmap cover = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.pro_img))
					.getDrawable()).getBitmap();
			String name = ((TextView) item.findViewById(R.id.pro_name)).getText().toString();
			assertEquals(i == 0 ? "红" : "空", name);
			// A project with pages shows page 1 (W wide, red); an empty one shows a 48-pixel icon
			// that is transparent at its corner.
			assertEquals(i == 0 ? W : 48, cover.getWidth());
			assertEquals(i == 0 ? Color.RED : Color.TRANSPARENT, cover.getPixel(0, 0));
		}
	}

	@Test
	public void blankNameIsStoredAsDefault() throws Exception {
		// A name of only spaces is stored as "default".
		newProject(launch(), "  ");
		assertEquals("default", db().getProList().get(0).get("pro_name"));
	}

	@Test
	public void exitAsksFirst() throws Exception {
		Project project = launch();
		// Back shows the exit question; cancelling keeps the activity, and menu 3 followed by OK
		// finishes it.
		project.onBackPressed();
		assertEquals("确认退出吗？", shadowOf((AlertDialog) dialog()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(project.isFinishing());
		menu(project, 3);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(project.isFinishing());
	}
}
