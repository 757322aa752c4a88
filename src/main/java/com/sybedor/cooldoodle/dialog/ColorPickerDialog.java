/*
 * Builds a colour chooser entirely in code. A strip at the top shows the starting colour, and
 * below it the twelve fixed colours sit in rows of four. Tapping a swatch passes that colour to
 * the listener and then closes the dialog. The constructor stores the listener and the starting
 * colour, and only onCreate reads them, when it builds the views.
 */
package com.sybedor.cooldoodle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 颜色选择对话框：显示当前颜色和一组可选颜色，点击某个颜色即回调 colorChanged 并关闭。
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	// 可选颜色，每行 4 个
	private static final int[] COLORS = { Color.BLACK, Color.WHITE,
			Color.GRAY, Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, 0xFF8000FF, Color.MAGENTA, 0xFF804000 };

	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择颜色");
		// Swatch side is 48 dp converted to pixels, so a density of 2 gives 96-pixel squares.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView current = new TextView(getContext());
		current.setText("当前颜色");
		current.setTextColor(Color.WHITE);
		current.setShadowLayer(2, 1, 1, Color.BLACK);
		current.setBackgroundColor(mInitialColor);
		current.setPadding(8, 8, 8, 8);
		layout.addView(current);

		// i % 4 == 0 holds at i = 0, so a row always exists before the first swatch is added; the
		// twelve colours fill three rows of four.
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			if (i % 4 == 0) {
				row = new LinearLayout(getContext());
				layout.addView(row);
			}
			// A final copy is needed so the anonymous click listener can capture this swatch's
			// colour.
			final int color = COLORS[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is told first and the dialog is dismissed after.
					mListener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(4, 4, 4, 4);
			row.addView(swatch, lp);
		}
		setContentView(layout);
	}
}
