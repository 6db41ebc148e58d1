/*
 * Lets the user pick local images one folder at a time. A background ScanTask asks MediaStore for
 * JPEG and PNG images and groups them by parent folder. The folder with the most images is then
 * listed in the grid through showDir. The folder popup replaces the grid's adapter with another
 * folder. Selections live in PhotoSelectorAdapter's static list, which is reset on each create and
 * copied into the result on finish.
 */
package com.weltefen.activity.activities.details;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.photoselector.PhotoSelectorAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 从本地相册选择图片（按文件夹浏览，最后一格为拍照）
 * 传入 requestCode：1 或不传为多选（最多8张），其它为单选
 * 返回 RESULT_OK，"selectedImage" 为所选图片的完整路径 List<String>
 */
public class MorePicSelectActivity extends BaseActivity {
	/**
	 * The selection limit in multi-select mode.
	 */
	private static final int MAX_COUNT = 8;
	/**
	 * The request code that onActivityResult treats as the return from the camera.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;

	private GridView mGirdView;
	private TextView mChooseDir;
	private TextView mImageCount;
	private Button finishButton;
	private PopupWindow dirPopupWindow;

	/**
	 * 8 in multi-select mode and 1 otherwise. It is passed to each grid adapter.
	 */
	private int maxSize;
	private File mImgDir; // 当前显示的文件夹
	/**
	 * File names only, not full paths. The folder path goes to the adapter separately.
	 */
	private List<String> mImgs = new ArrayList<String>();
	/**
	 * Filled by ScanTask. It is empty until the scan finishes, and the folder popup does not open
	 * while it is empty.
	 */
	private List<ImageFolder> mFolders = new ArrayList<ImageFolder>();

	/**
	 * 一个含图片的文件夹
	 */
	private static class ImageFolder {
		/**
		 * Absolute path, and the key under which the folder is grouped.
		 */
		String dir;
		/**
		 * The first path the query returns for this folder. Because the query sorts by
		 * modification date, newest first, this is the folder's newest image.
		 */
		String firstImagePath;
		/**
		 * The number of MediaStore images in the folder.
		 */
		int count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_selector_main);

		// A missing extra counts as 1, so multi-select is the default.
		int requestCode = getIntent().getIntExtra("requestCode", 1);
		maxSize = requestCode == 1 ? MAX_COUNT : 1;
		// 每次进入都重新选择
		PhotoSelectorAdapter.setmSelectedImage(new LinkedList<String>());

		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		finishButton = (Button) findViewById(R.id.photo_selector_finish);

		mChooseDir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDirPopupWindow();
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> selected = PhotoSelectorAdapter.getmSelectedImage();
				if (selected.size() == 0) {
					Toast.makeText(MorePicSelectActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				// Copied into an ArrayList so the extra is Serializable and independent of the
				// static list.
				data.putExtra("selectedImage", (Serializable) new ArrayList<String>(selected));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// The scan runs off the UI thread. onPostExecute fills the grid when it completes.
		new ScanTask().execute();
	}

	/**
	 * 扫描手机中的图片，按所在文件夹归类
	 */
	private class ScanTask extends AsyncTask<Void, Void, List<ImageFolder>> {
		@Override
		protected List<ImageFolder> doInBackground(Void... params) {
			// A LinkedHashMap keeps folders in the order of their first image in the newest-first
			// query, so folders with recent images come first.
			Map<String, ImageFolder> folders = new LinkedHashMap<String, ImageFolder>();
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" },
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows with no path, or whose path has no parent, are skipped.
					File parent = path == null ? null : new File(path).getParentFile();
					if (parent == null) {
						continue;
					}
					ImageFolder folder = folders.get(parent.getAbsolutePath());
					if (folder == null) {
						folder = new ImageFolder();
						folder.dir = parent.getAbsolutePath();
						folder.firstImagePath = path;
						folders.put(folder.dir, folder);
					}
					folder.count++;
				}
				cursor.close();
			}
			// A null cursor gives an empty list, which leads to the camera-folder fallback.
			return new ArrayList<ImageFolder>(folders.values());
		}

		@Override
		protected void onPostExecute(List<ImageFolder> result) {
			mFolders = result;
			// 先显示图片最多的文件夹
			ImageFolder most = null;
			for (ImageFolder folder : mFolders) {
				// Strictly greater, so ties keep the earlier folder. Counts 5, 9 and 9 choose the
				// first folder with 9.
				if (most == null || folder.count > most.count) {
					most = folder;
				}
			}
			if (most != null) {
				showDir(new File(most.dir));
			} else {
				// 没有图片时只能拍照，照片存到相机目录
				showDir(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"));
			}
		}
	}

	/**
	 * 在表格中显示文件夹dir中的图片
	 */
	private void showDir(File dir) {
		mImgDir = dir;
		// The count shown comes from listing the folder's files, not from the MediaStore count in
		// ImageFolder.
		mImgs = listImages(dir);
		// A new adapter for every folder, given the folder's path and the selection limit.
		mGirdView.setAdapter(new PhotoSelectorAdapter(this, getApplicationContext(), mImgs,
				R.layout.photo_selector_grid_item, dir.getAbsolutePath(), maxSize));
		mChooseDir.setText(dir.getName());
		mImageCount.setText(mImgs.size() + "张");
	}

	/**
	 * 文件夹中的图片文件名，新的在前
	 */
	private List<String> listImages(final File dir) {
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File d, String filename) {
				// The extension check ignores case, so "IMG.JPG" is included.
				String name = filename.toLowerCase();
				return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
			}
		});
		List<String> names = new ArrayList<String>();
		// listFiles returns null for a missing or unreadable folder. The grid then just shows no
		// images.
		if (files == null) {
			return names;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				// Compares f2 to f1, so the newest file comes first.
				return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
			}
		});
		for (File file : files) {
			names.add(file.getName());
		}
		return names;
	}

	/**
	 * 从底部弹出文件夹列表
	 */
	private void showDirPopupWindow() {
		if (mFolders.size() == 0) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.photo_selector_list_dir, null);
		ListView listView = (ListView) view.findViewById(R.id.id_list_dir);
		listView.setAdapter(new DirAdapter());
		// The popup takes 70% of the screen height.
		dirPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		dirPopupWindow.setFocusable(true);
		dirPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup.
		dirPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		dirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mFolders directly, the same list DirAdapter shows.
				showDir(new File(mFolders.get(position).dir));
				dirPopupWindow.dismiss();
			}
		});
		dirPopupWindow.showAsDropDown(findViewById(R.id.id_bottom_ly), 0, 0);
	}

	private class DirAdapter extends BaseAdapter {
		public int getCount() {
			return mFolders.size();
		}

		public Object getItem(int position) {
			return mFolders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MorePicSelectActivity.this).inflate(
						R.layout.photo_selector_list_dir_item, parent, false);
			}
			ImageFolder folder = mFolders.get(position);
			ImageLoader.getInstance().displayImage("file://" + folder.firstImagePath,
					(ImageView) convertView.findViewById(R.id.id_dir_item_image));
			((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(new File(folder.dir).getName());
			((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(folder.count + "张");
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照的照片存在当前文件夹中，重新列出后显示在最前
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && mImgDir != null) {
			showDir(mImgDir);
		}
	}
}
