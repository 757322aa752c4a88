/*
 * Shows the user's doodle projects as a grid of icons and names loaded through DbAdapter, and lets
 * the user add a project, open one in the Gallery activity, or leave after confirming. The list
 * mList is shared by the grid adapter, the new-project dialog and the item click handler. onCreate
 * must run first to create the database adapter and grid, which onStart then fills.
 */
package com.sybedor.cooldoodle.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.brataza.cooldoodle.util.DbAdapter;
import com.sybedor.cooldoodle.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Project extends ActivityGroup implements
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private SimpleAdapter mSimpleAdapter;
	/**
	 * Each row maps "pro_img" to a Bitmap and "pro_name" to the project name; a row's position in
	 * this list also becomes the project id sent to Gallery.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private DbAdapter mDbAdapter;

	// Called when the project is firstly created
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_grid);
		((TextView) findViewById(R.id.text_head))
				.setBackgroundColor(Color.BLUE);
		mDbAdapter = new DbAdapter(this);
		mGridView = (GridView) findViewById(R.id.grid_view);
		mGridView.setBackgroundColor(Color.BLACK);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		// The list and adapter are rebuilt on every onStart, so coming back from Gallery shows the
		// grid as the database now holds it.
		mList = mDbAdapter.getProList();
		mSimpleAdapter = new SimpleAdapter(this, mList, R.layout.pro_grid_item,
				new String[] { "pro_img", "pro_name" }, new int[] {
						R.id.pro_img, R.id.pro_name });
		// A Bitmap value is set on the ImageView here; returning false for anything else leaves
		// the name text to SimpleAdapter's default binding.
		mSimpleAdapter.setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					return true;
				} else
					return false;
			}
		});
		mGridView.setAdapter(mSimpleAdapter);

		// The hint dialog appears on each start while no project exists.
		if (mList.size() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("还没有涂鸦动画哦，请点击 菜单 -> 新建项目 添加涂鸦动画~~")
					.setPositiveButton("知道啦", null).create().show();
		}
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 must match the cases in onMenuItemSelected.
		menu.add(Menu.NONE, 2, 1, "新建项目").setIcon(R.drawable.ic_pro2);
		menu.add(Menu.NONE, 3, 2, "退出应用").setIcon(R.drawable.ic_ret);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			createNewPro(this);
			break;
		case 3:
			exitPro();
			break;
		default:
			break;
		}
		return false;
	}

	private void createNewPro(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View textEntryView = inflater.inflate(R.layout.pro_input_name,
				null);
		final EditText editText = (EditText) textEntryView
				.findViewById(R.id.edit_input);
		new AlertDialog.Builder(context)
				.setTitle("输入项目名称:")
				.setCancelable(false)
				.setIcon(R.drawable.ic_pro)
				.setView(textEntryView)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blank or whitespace-only name is stored as "default"; duplicate names
						// are not checked here.
						String proName = editText.getText().toString().trim();
						if (proName.equals("")) {
							proName = "default";
						}
						mDbAdapter.addProject(proName);
						// The new row is appended with the stock icon, and notifyDataSetChanged
						// redraws the grid without reloading from the database.
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("pro_img", BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_pro));
						hashMap.put("pro_name", proName);
						mList.add(hashMap);
						mSimpleAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("proName", mList.get(position).get("pro_name").toString());
		// The id is the grid position plus one, so the third tile (position 2) sends proId 3.
		bundle.putInt("proId", position + 1);
		startActivity(new Intent(getApplicationContext(), Gallery.class)
				.putExtras(bundle));
	}

	@Override
	public void onBackPressed() {
		// Back is routed to the confirmation dialog instead of closing the activity at once.
		exitPro();
	}

	private void exitPro() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确认退出吗？")
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity closes only when the user confirms.
						finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
