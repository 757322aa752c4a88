/*
 * Plays the bitmaps in Gallery.mImgList full screen as a flip-book. The intent extras give the
 * number of passes and the frames per second. When the surface is created, MySurface starts a
 * thread that draws each bitmap on black at the top-left corner, holds it, and repeats for the
 * given number of passes. Back or the single menu item closes the screen.
 */
package com.sybedor.cooldoodle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sybedor.cooldoodle.R;

public class Animation extends Activity{

	private int i_time,i_speed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new MySurface(this));
		
		Intent intent = getIntent();
		// If the extras are absent, playback defaults to one pass at 5 frames per second.
		i_time = intent.getIntExtra("time", 1);
		i_speed = intent.getIntExtra("speed", 5);
		
	}
	
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		 this.finish();
		 System.gc();
	}



	private class MySurface extends SurfaceView implements SurfaceHolder.Callback,
	Runnable {

		SurfaceHolder holder;

		public MySurface(Context context) {
			super(context);

			holder = this.getHolder();
			holder.addCallback(this);

		}

		public void run() {

			int length = Gallery.mImgList.size();
			for (int i_T = 0; i_T < i_time; i_T++) {

				for (int i = 0; i < length; i++) {

					Canvas c = null;
					try {

						synchronized (holder) {
							c = holder.lockCanvas();
							c.drawColor(Color.BLACK);
							c.drawBitmap(Gallery.mImgList.get(i), 0, 0, new Paint());

							// The sleep happens before the canvas is posted in finally, and
							// integer division sets the delay: a speed of 5 gives 200 ms per
							// frame.
							Thread.sleep(1000 / i_speed);
						}

					} catch (Exception e) {

					} finally {
						// Any exception while drawing is swallowed, but a canvas that was locked
						// is still posted so the surface is not left locked.
						if (c != null)
							holder.unlockCanvasAndPost(c);
					}

				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			new Thread(this).start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

		}

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE, "返回").setIcon(R.drawable.ic_left);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId())
		{
		// Menu.FIRST+1 is the id given to the only item added in onCreateOptionsMenu.
		case Menu.FIRST+1:
			onBackPressed();
			break;
		
		}
		return false;
	}
}
