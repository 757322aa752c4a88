/*
 * A Gallery subclass that adds nothing; its two-argument constructor lets layout XML inflate it.
 */
package com.sybedor.cooldoodle.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面浏览条：layout pro_gallery 中的 Gallery。
 */
public class MyGallery extends android.widget.Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
