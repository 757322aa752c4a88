/*
 * Writes bitmaps as JPEG files to external storage. saveBitmap builds its path from sdir, and only
 * createDir sets sdir, after confirming that storage is mounted. Each file is named from the
 * current time to the second, and the result of the save is reported to the user by toast.
 */
package com.brataza.cooldoodle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManager {
	
	public Context context;
	public FileManager(Context c){
		this.context = c;
	}
	
	public boolean isCardLoad(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		
		return false;
	}
	
	
	
	public String sdir;
	public boolean createDir(String dirName) {

		// When storage is not mounted, a toast is shown and sdir keeps its previous value.
		if (!isCardLoad()) {
			// SD卡必须得先挂接在才会被使用得
			Toast.makeText(context, "未检测到SD卡，请插入SD卡后再试！", Toast.LENGTH_LONG)
					.show();
			return false;
		} else {
			sdir = Environment.getExternalStorageDirectory() + File.separator
					+ "CoolDoodle";

			File destDir = new File(dirName);
			if (!destDir.exists())
				destDir.mkdirs();
		}

		return true;
	}

	public void saveBitmap(Bitmap bitmap) {
		FileOutputStream fOut = null;
		try {

			String strDir = sdir + File.separator;
			// The name follows IMG_yyyyMMdd_HHmmss.jpg, so two saves within the same second target
			// the same file.
			String fileName = strDir + "IMG_" + this.getFileName() + ".jpg";
			File f = new File(fileName);
			f.createNewFile();
			fOut = new FileOutputStream(f);
			// JPEG quality 80 of 100 trades some detail for a smaller file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

			fOut.flush();
			fOut.close();
			Toast.makeText(context, "保存成功！路径：" + strDir, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// On any failure the stream is closed if it was opened, and errors from that close are
			// ignored so the failure toast still shows.
			try {
				if (fOut != null)
					fOut.close();
			} catch (Exception e2) {
			}
			Toast.makeText(context, "保存失败！", Toast.LENGTH_LONG).show();
			Log.d("cooltd_saveBmp", e.toString());
		}

	}

	/**
	 * 以时间格式 yyyyMMdd_HHmmss 来作文件名
	 */
	private String getFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		return dateFormat.format(new Date());
	}
}
