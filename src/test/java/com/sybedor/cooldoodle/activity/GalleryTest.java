/*
 * Tests the Gallery screen on a project stored through Ui.project. The title follows the selected
 * page as name-pN, starting at p1. The edit menu starts Doodle on the selected page, and a long
 * press starts it on the pressed page. Editing is refused with a toast when the project has no
 * pages.
 */
package com.sybedor.cooldoodle.activity;

import static com.sybedor.cooldoodle.activity.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.sybedor.cooldoodle.R;
import com.sybedor.cooldoodle.myview.MyGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private Gallery open(String name) {
		return start(Gallery.class, new Intent(RuntimeEnvironment.getApplication(), Gallery.class)
				.putExtra("proName", name).putExtra("proId", 1));
	}

	@Test
	public void selectedPageNamesTitleAndIsEdited() {
		project("狗", Color.RED, Color.BLUE);
		Gallery gallery = open("狗");
		MyGallery pages = (MyGallery) gallery.findViewById(R.id.pro_gallery);
		TextView title = (TextView) gallery.findViewById(R.id.pro_gallery_title);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("狗-p1", title.getText().toString());

		// Selection is zero-based while page numbers start at 1, so position 1 is p2 and imgId 2.
		pages.setSelection(1);
		idle();
		assertEquals("狗-p2", title.getText().toString());
		menu(gallery, 3);
		Intent edit = started(gallery);
		assertEquals(Doodle.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("proId", 0));
		assertEquals(2, edit.getIntExtra("imgId", 0));

		// A long press at position 0 edits page 1, whatever page is selected.
		pages.getOnItemLongClickListener().onItemLongClick(pages, null, 0, 0);
		assertEquals(1, started(gallery).getIntExtra("imgId", 0));
	}

	@Test
	public void editIsRefusedWithoutPages() {
		project("空");
		Gallery gallery = open("空");
		menu(gallery, 3);
		assertEquals("要先新建涂鸦哦~^-^", ShadowToast.getTextOfLatestToast());
		// No intent is queued when editing is refused.
		assertNull(started(gallery));
	}

	@Test
	public void backMenuFinishes() {
		project("空");
		Gallery gallery = open("空");
		// Menu 5 closes the screen.
		menu(gallery, 5);
		assertTrue(gallery.isFinishing());
	}
}
