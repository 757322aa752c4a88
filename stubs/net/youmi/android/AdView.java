/*
 * Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It is an empty view
 * of no height that shows no ad, so that the app's code runs and the page below it keeps the
 * screen.
 */
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}
}
