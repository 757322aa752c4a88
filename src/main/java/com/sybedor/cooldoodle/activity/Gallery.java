/*
 * Shows the pages of one project in a gallery, reloading every bitmap from DbAdapter into the
 * static mImgList each time onStart runs, with mBmpCount giving the page count that
 * Doodle.copyLast reads. Selecting a page sets the 1-based index and the title; a long press or
 * the edit item opens Doodle on that page, and the new item opens it with -1. When Doodle returns,
 * onActivityResult calls onStart so saved pages appear. The play item collects two settings into
 * the static s_time and s_speed, then starts Animation with them from a background thread.
 */
package com.sybedor.cooldoodle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brataza.cooldoodle.util.DbAdapter;
import com.sybedor.cooldoodle.R;
import com.sybedor.cooldoodle.myview.MyGallery;

import java.util.ArrayList;

import net.youmi.android.AdManager;

public class Gallery extends Activity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Static list shared with other screens; each ImageAdapter constructor replaces it with a
	 * fresh load.
	 */
	public static ArrayList<Bitmap> mImgList = new ArrayList<Bitmap>();
	/**
	 * Number of stored pages; the edit item needs it above zero, and Doodle.copyLast uses it as
	 * the last page's id.
	 */
	public static int mBmpCount = 0;

	/**
	 * Last confirmed play settings, 1..100 and 1..10, kept static so the dialog reopens at them.
	 */
	public static int s_time = 1;
	public static int s_speed = 5;

	private MyGallery mGallery;
	private ProgressDialog mProDlg;
	private DbAdapter mDbAdapter;
	/**
	 * 1-based page selected in the gallery; it stays 0 until the first selection arrives.
	 */
	private int index;
	private TextView title;
	private String proName;
	private int proId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);

		setContentView(R.layout.pro_gallery);

		title = (TextView) findViewById(R.id.pro_gallery_title);
		title.setBackgroundColor(Color.BLUE);
		proName = getIntent().getExtras().get("proName").toString();

		mGallery = (MyGallery) findViewById(R.id.pro_gallery);
		mDbAdapter = new DbAdapter(this);
		proId = getIntent().getExtras().getInt("proId");
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemLongClickListener(this);
		mGallery.setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onStart() {
		try {
			// A new adapter reloads every page from the database, which is how pages saved in
			// Doodle show up.
			mGallery.setAdapter(new ImageAdapter(this));
			// 强制回收
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	// 长按画笔编辑
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Gallery positions start at 0 while page ids start at 1.
		doDoodle(proId, position + 1);
		return false;
	}

	// 文件夹名及第*页文本
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		index = position + 1;
		title.setText(proName + "-p" + index);
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	// 画笔页面回传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request or result code, since Doodle reports RESULT_CANCELED even
		// after saving.
		onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2, Menu.NONE, "新建涂鸦").setIcon(R.drawable.ic_new);
		menu.add(Menu.NONE, 3, Menu.NONE, "编辑当前页").setIcon(R.drawable.ic_edit);
		menu.add(Menu.NONE, 4, Menu.NONE, "播放").setIcon(R.drawable.ic_play);
		menu.add(Menu.NONE, 5, Menu.NONE, "返回").setIcon(R.drawable.ic_bak);
		return true;
	}

	/**
	 * Values being changed in the play dialog; they become s_time and s_speed only on confirm.
	 */
	private int i_time;
	private int i_speed;

	// 工具栏菜单点击事件
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			doDoodle(proId, -1);
			break;
		case 3:
			if (mBmpCount != 0) {
				doDoodle(proId, index);
			} else {
				Toast.makeText(this, "要先新建涂鸦哦~^-^", Toast.LENGTH_LONG).show();
			}
			break;
		case 4:

			LayoutInflater factory = LayoutInflater.from(this);
			View dlg_layout = factory.inflate(R.layout.dlg_play, null);
			final TextView mText_time = (TextView) dlg_layout
					.findViewById(R.id.text_ret_time);
			final TextView mText_speed = (TextView) dlg_layout
					.findViewById(R.id.text_ret_speed);
			final SeekBar mSeek_time = (SeekBar) dlg_layout
					.findViewById(R.id.seek_time);
			final SeekBar mSeek_speed = (SeekBar) dlg_layout
					.findViewById(R.id.seek_speed);

			i_time = s_time;
			i_speed = s_speed;
			mText_time.setText(String.valueOf(i_time));
			mText_speed.setText(String.valueOf(i_speed));
			mSeek_time.setMax(99);
			mSeek_speed.setMax(9);

			// Progress is the value minus one; s_time 1 shows as progress 0, s_speed 5 as progress
			// 4.
			mSeek_time.setProgress(i_time - 1);
			mSeek_speed.setProgress(i_speed - 1);

			mSeek_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					i_time = mSeek_time.getProgress() + 1;
					mText_time.setText(String.valueOf(i_time));
				}
			});

			mSeek_speed
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							i_speed = mSeek_speed.getProgress() + 1;
							mText_speed.setText(String.valueOf(i_speed));
						}
					});

			new AlertDialog.Builder(this).setCancelable(false).setTitle("播放配置")
					.setView(dlg_layout)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							s_time = i_time;
							s_speed = i_speed;

							mProDlg = ProgressDialog.show(Gallery.this,
									"请稍等哦...", "资源加载中..." + i_time + ":" + i_speed,
									true);

							// Waits two seconds while the progress dialog shows; because the
							// launch sits in finally, Animation still starts when sleep is
							// interrupted and the catch returns.
							new Thread() {
								public void run() {
									try {
										sleep(2000);
									} catch (Exception e) {
										return;
									} finally {
										Intent intent = new Intent(
												getApplicationContext(),
												Animation.class);
										intent.putExtra("time", s_time);
										intent.putExtra("speed", s_speed);
										startActivity(intent);
										mProDlg.dismiss();
									}
								}
							}.start();
						}
					}).setNegativeButton("取消", null).show();
			break;
		case 5:
			onBackPressed();
			break;
		default:
			break;
		}
		return false;
	}

	// 退回事件
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	// 启动画笔页面
	public void doDoodle(int proId, int imgId) {
		Bundle bundle = new Bundle();
		bundle.putInt("proId", proId);
		bundle.putInt("imgId", imgId);
		startActivityForResult(
				new Intent(getApplicationContext(), Doodle.class).putExtras(bundle),0);
	}

	// 扩展gallery继承BaseAdapter
	private class ImageAdapter extends BaseAdapter {

		private Context mContext = null;

		// 构造函数
		public ImageAdapter(Context c) throws Exception {
			mContext = c;

			// With no pages, the title shows only the project name and a dialog points to the new
			// item.
			mImgList = mDbAdapter.getAllImgs(proId);
			mBmpCount = mImgList.size();
			if (mBmpCount == 0) {
				title.setText(proName);
				new AlertDialog.Builder(Gallery.this)
						.setMessage("还没有涂鸦哦，请点击 菜单 -> 新建涂鸦 添加~~")
						.setPositiveButton("知道啦", null).create().show();
			}
		}

		public int getCount() {
			return mImgList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself; the bitmap is read straight from mImgList in getView.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh ImageView is made for each call, and FIT_XY stretches the page to the item's
			// bounds.
			ImageView mImageView = new ImageView(mContext);
			mImageView.setImageBitmap(mImgList.get(position));
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return mImageView;
		}

	}
}
