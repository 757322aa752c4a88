/*
 * Runs the editing screen for one page of a project: it reads the "proId" and "imgId" extras and
 * stacks an ad view above a drawing view sized to the display. The inner view draws finger strokes
 * onto an offscreen bitmap and records each finished stroke with its own paint copy, so undo can
 * rebuild the page by clearing it and replaying the list. Menu items change colour, width and
 * eraser mode on the view's live paint, or copy the previous page, clear, save through DbAdapter
 * and undo. The static s_paintW and s_color keep the last chosen width and colour across
 * instances, and each new drawing view's paint is built from them.
 */
package com.sybedor.cooldoodle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brataza.cooldoodle.util.DbAdapter;
import com.sybedor.cooldoodle.R;
import com.sybedor.cooldoodle.dialog.ColorPickerDialog;

import java.util.ArrayList;
import java.util.Iterator;

import net.youmi.android.AdView;

public class Doodle extends Activity {

	/**
	 * Static so the chosen width outlives this activity and seeds the next drawing view's paint;
	 * the width dialog limits it to 1..24.
	 */
	public static int s_paintW = 5;
	public static int s_color = Color.GREEN;

	private MyDoodle mDoodleView;

	private int mProId;
	private int mImgId;
	/**
	 * Eraser state; each tap on menu item 4 flips it and passes the new value to setPaintXfermode.
	 */
	private boolean mXpFlag = false;
	/**
	 * Width pending in the width dialog; it reaches the paint and s_paintW only when the dialog is
	 * confirmed.
	 */
	private int mPaintWidth = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doodle);

		// 获取屏幕大小
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// A new page's bitmap takes this full display size, not the size the view is laid out at
		// under the ad view.
		int mWidth = wm.getDefaultDisplay().getWidth();
		int mHeight = wm.getDefaultDisplay().getHeight();

		Bundle bundle = this.getIntent().getExtras();
		// An imgId of -1 makes the view start from a blank bitmap; any other value is the 1-based
		// page loaded from DbAdapter.
		mProId = bundle.getInt("proId");
		mImgId = bundle.getInt("imgId");
		// 广告条
		LinearLayout ly = (LinearLayout) findViewById(R.id.ly_doodleveiew);
		ly.setOrientation(LinearLayout.VERTICAL);
		ly.setBackgroundColor(Color.BLACK);

		AdView adView = new AdView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Added before the drawing view, so in the vertical layout the ad sits on top.
		ly.addView(adView, layoutParams);

		// 画布viwe
		mDoodleView = new MyDoodle(this, mWidth, mHeight, mProId, mImgId);
		ly.addView(mDoodleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	// 工具栏
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2, Menu.NONE, "颜色").setIcon(R.drawable.ic_color);
		menu.add(Menu.NONE, 3, Menu.NONE, "画笔").setIcon(R.drawable.ic_paint);
		menu.add(Menu.NONE, 4, Menu.NONE, "橡皮擦").setIcon(R.drawable.ic_xp);
		menu.add(Menu.NONE, 5, Menu.NONE, "复制前页").setIcon(R.drawable.ic_copy);
		menu.add(Menu.NONE, 6, Menu.NONE, "清屏").setIcon(R.drawable.ic_clean);
		menu.add(Menu.NONE, 7, Menu.NONE, "保存").setIcon(R.drawable.ic_save);
		menu.add(Menu.NONE, 8, Menu.NONE, "撤销").setIcon(R.drawable.ic_left);
		return true;
	}

	// 工具栏菜单点击事件
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The ids match those added in onCreateOptionsMenu: 2 colour, 3 width, 4 eraser, 5 copy
		// previous page, 6 clear, 7 save, 8 undo.
		switch (item.getItemId()) {
		case 2:
			ColorPickerDialog colorDlg = new ColorPickerDialog(this,
					new ColorPickerDialog.OnColorChangedListener() {
						public void colorChanged(int color) {
							mDoodleView.setPaintColor(color);
							s_color = color;
						}
					}, s_color);
			colorDlg.show();
			break;
		case 3:
			LayoutInflater factory = LayoutInflater.from(this);
			View dlg_paint = factory.inflate(R.layout.dlg_paint, null);
			final TextView text_paint = (TextView) dlg_paint
					.findViewById(R.id.text_ret_paint);
			final SeekBar seek_paint = (SeekBar) dlg_paint
					.findViewById(R.id.seek_paint);

			// The dialog starts from the width in use, so confirming it untouched keeps that width.
			mPaintWidth = s_paintW;
			text_paint.setText(String.valueOf(s_paintW));
			// Progress 0..23 maps to widths 1..24 by adding one; for example width 5 shows as
			// progress 4.
			seek_paint.setMax(23);
			seek_paint.setProgress(s_paintW - 1);
			seek_paint
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							mPaintWidth = seek_paint.getProgress() + 1;
							text_paint.setText(String.valueOf(mPaintWidth));
						}
					});

			new AlertDialog.Builder(this).setCancelable(false).setTitle("选择画笔大小")
					.setView(dlg_paint)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mDoodleView.setPaintStrokeWidth(mPaintWidth);
							s_paintW = mPaintWidth;
						}
					})
					.setNegativeButton("取消", null)
					.create()
					.show();
			break;
		case 4:
			mXpFlag = !mXpFlag;
			mDoodleView.setPaintXfermode(mXpFlag);
			break;
		case 5:
			mDoodleView.copyLast();
			break;
		case 6:
			mDoodleView.clear();
			break;
		case 7:
			mDoodleView.save();
			// RESULT_CANCELED is sent even after saving; Gallery reloads its pages whatever the
			// result code.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 8:
			mDoodleView.undo();
			break;
		default:
			break;
		}
		return false;
	}

	// 退回事件
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("注意哦^-^")
				.setMessage("确定要返回预览界面吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	// 画布继承View
	class MyDoodle extends View {

		/**
		 * Holds every committed stroke; mCanvas draws into it, and clear, undo and copyLast swap
		 * it out.
		 */
		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Paint mBitmapPaint;
		private Paint mPaint;
		private Path mPath;
		private float mX, mY;
		/**
		 * A move shorter than this many pixels on both axes is ignored, which keeps jitter out of
		 * the path.
		 */
		private final float TOUCH_TOLERANCE = 4;
		/**
		 * The paint's transfer mode from construction, restored when the eraser is turned off.
		 */
		private Xfermode mPaintMode;

		private int mProId;
		private int mImageId;

		/**
		 * Finished strokes in drawing order, replayed by undo.
		 */
		private ArrayList<DrawPath> savePath;
		private DrawPath dp;
		private int screenWidth, screenHeight;

		private DbAdapter mDb;

		private class DrawPath {
			public Path path;// 路径
			public Paint paint;// 画笔
		}

		public MyDoodle(Context context, int w, int h, int proId, int imageId) {
			super(context);
			mDb = new DbAdapter(context);
			screenWidth = w;
			screenHeight = h;

			mProId = proId;
			mImageId = imageId;

			// A loaded page is copied as a mutable ARGB_8888 bitmap because a Canvas can only draw
			// into a mutable bitmap.
			if (mImageId == -1) { // 全新绘制
				mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
						Bitmap.Config.ARGB_8888);
			} else {
				mBitmap = mDb.getImgs(mProId, mImageId).copy(
						Bitmap.Config.ARGB_8888, true);
			}

			mCanvas = new Canvas(mBitmap);
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(s_color);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.SQUARE); // 方头笔
			mPaint.setStrokeWidth(s_paintW);
			mPaintMode = mPaint.getXfermode();

			savePath = new ArrayList<DrawPath>();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			// 展示已绘制的内容
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			// mPath is non-null only between ACTION_DOWN and ACTION_UP, so the stroke in progress
			// is shown over the bitmap without being committed to it.
			if (mPath != null) {
				canvas.drawPath(mPath, mPaint);
			}
			super.onDraw(canvas);
		}

		// 准备开始
		private void touch_start(float x, float y) {
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		// 正在移动
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(mY - y);

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The last point becomes the control point and the midpoint the end, which smooths
				// the line; from (0,0) to (10,6) the curve ends at (5,3).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// dp holds this same Path and the paint copy taken at ACTION_DOWN.
			savePath.add(dp);
			// kill this so we don't double draw
			mPath = null ;
		}

		// 清屏操作
		public void clear() {
			// A new blank bitmap replaces the old one; savePath is left alone, so undo still
			// replays earlier strokes.
			mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(mBitmap);
			invalidate();
		}

		// 还原到上一步
		public void undo() {
			// The rebuilt page holds only the recorded strokes minus the last one; pixels that
			// came from a loaded or copied page are not redrawn.
			clear();
			if (savePath != null && savePath.size() > 0) {
				savePath.remove(savePath.size() - 1);
				Iterator<DrawPath>iter = savePath.iterator();
				while(iter.hasNext()){
					DrawPath drawPath = iter.next();
					mCanvas.drawPath(drawPath.path, drawPath.paint);
				}
				invalidate();//刷新
			}
		}

		// 保存当前页
		public void save() {
			// 保存绘图和恢复
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();

			// The bitmap is written under the project and page id as received, including -1 for a
			// new page.
			mDb.putImg(mProId, mImageId, mBitmap);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dp = new DrawPath();
				mPath = new Path();
				// Each stroke keeps its own copy, so undo replays it with the paint it was drawn with.
				dp.paint = new Paint(mPaint);
				dp.path = mPath;
				
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true for every event keeps the view receiving the MOVE and UP events of
			// each stroke.
			return true;
		}

		// 画笔操作
		public void setPaintColor(int color) {
			mPaint.setColor(color);
		}

		public void setPaintStrokeWidth(int w) {
			mPaint.setStrokeWidth(w);
		}

		public void setPaintXfermode(boolean flag) {
			if (flag) {
				// CLEAR makes later strokes wipe the bitmap's pixels to transparent instead of
				// painting colour.
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				Toast.makeText(Doodle.this, "橡皮打开，再次点击关闭。",
						Toast.LENGTH_LONG).show();
			} else {
				mPaint.setXfermode(mPaintMode);
				Toast.makeText(Doodle.this, "橡皮关闭，再次点击打开。",
						Toast.LENGTH_LONG).show();
			}
		}

		// 复制前页到当前页
		public void copyLast() {
			boolean isEntry = true;
			// A new page copies page Gallery.mBmpCount, the last stored page; an existing page n
			// copies page n-1; page 1 or an empty project has no previous page. Editing page 3,
			// for example, loads page 2.
			int index = Gallery.mBmpCount;
			if (mImageId == -1) {
				if (Gallery.mBmpCount == 0) {// 没有上一页
					isEntry = false;
				} else {
					index = Gallery.mBmpCount;
				}
			} else {
				if (mImageId == 1) {// 此页是第一页
					isEntry = false;
				} else {
					index = mImageId - 1;
				}
			}

			if (!isEntry) {
				Toast.makeText(Doodle.this.getApplicationContext(),
						"没有上一页哦^-^!!", Toast.LENGTH_LONG).show();
			} else {
				// Replaces the bitmap outright; savePath is kept, so an undo afterwards rebuilds
				// from a blank page.
				mBitmap = mDb.getImgs(mProId, index).copy(
						Bitmap.Config.ARGB_8888, true);
				mCanvas.setBitmap(mBitmap);
				invalidate();
			}
		}
	}

}
