/*
 * First registration screen for name, sex and avatar, with links to the school, college and
 * enrollment choices. xUtils injection binds the annotated views and click methods once the layout
 * is set. Every move to another screen first saves the name and sex to preferences. When reg_flag
 * is "show", the fields are refilled from those preferences. A chosen avatar image is decoded and
 * uploaded on a background thread, and the first returned file id is saved as the user icon.
 */
package com.weltefen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.activities.details.ImageSelectDialog;
import com.weltefen.activity.group.FileUtil;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.url.BitmapUtils;

import java.util.List;
import java.util.Map;

/**
 * 
 * 描述：
 * 注册界面：姓名、性别、头像，进入学校、学院、入学时间的选择
 *
 */
public class RegistInfoActivity extends BaseActivity {

	@ViewInject(R.id.Reg_Name)
	private EditText Reg_Name;
	@ViewInject(R.id.Reg_men)
	private TextView Reg_men;
	@ViewInject(R.id.Reg_women)
	private TextView Reg_women;
	@ViewInject(R.id.Reg_College)
	private TextView Reg_College;
	@ViewInject(R.id.Reg_School)
	private TextView Reg_School;
	@ViewInject(R.id.Reg_Enrollment)
	private TextView Reg_Enrollment;
	@ViewInject(R.id.reg_info_icon)
	private ImageView reg_info_icon;

	/**
	 * Holds "男", "女" or the empty string when no sex is chosen.
	 */
	private String sex = "";
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_info_1);
		// Injection must follow setContentView because it looks the views up in the layout that
		// was just set.
		ViewUtils.inject(this);

		// 从入学时间界面回来时显示已填写的信息
		if ("show".equals(getIntent().getStringExtra("reg_flag"))) {
			PreferenceUtils prefs = PreferenceUtils.getInstance(getBaseContext());
			Reg_Name.setText(prefs.getSettingUserName());
			setSex(prefs.getSettingUserSex());
			Reg_College.setText(prefs.getSettingUserCOLLEGENAME());
			Reg_School.setText(prefs.getSettingUserSCHOOLNAME());
			Reg_Enrollment.setText(prefs.getSettingUserEnrollment());
		}
	}

	private void setSex(String sex) {
		// For null or any other value, both buttons are unselected and sex is stored as "".
		this.sex = sex == null ? "" : sex;
		Reg_men.setSelected("男".equals(sex));
		Reg_women.setSelected("女".equals(sex));
	}

	@OnClick(R.id.Reg_men)
	public void men(View view) {
		setSex("男");
	}

	@OnClick(R.id.Reg_women)
	public void women(View view) {
		setSex("女");
	}

	/**
	 * 记录姓名和性别
	 */
	private void saveInfo() {
		// The name is trimmed before saving, so "  Li " is stored as "Li".
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserName(Reg_Name.getText().toString().trim());
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserSex(sex);
	}

	@OnClick(R.id.Reg_College_Rel)
	public void college(View view) {
		saveInfo();
		startActivity(new Intent(this, RegistInfoCollegeActivity.class));
	}

	@OnClick(R.id.Reg_School_layout)
	public void school(View view) {
		saveInfo();
		startActivity(new Intent(this, RegistInfoschoolActivity.class));
	}

	@OnClick(R.id.Reg_Enrollment_layout)
	public void enrollment(View view) {
		saveInfo();
		startActivity(new Intent(this, RegistInfoEnrollmentActivity.class));
	}

	@OnClick(R.id.reg_info_icon)
	public void icon(View view) {
		// The chosen picture comes back through onActivityResult.
		new ImageSelectDialog(this, R.style.SelectDialog).show();
	}

	@OnClick(R.id.Reg_infoNextButton)
	public void next(View view) {
		saveInfo();
		Intent intent = new Intent(this, RegistInterestActivity.class);
		intent.putExtra("isChangeUserInfor", false);
		startActivity(intent);
	}

	/**
	 * 拍照或相册选择的头像：上传后记录头像文件id
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; a cancelled pick or a result without a URI leaves
		// everything unchanged.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = FileUtil.getImageAbsolutePath(this, data.getData());
		// If no path resolves or the file cannot be decoded, nothing is shown or uploaded.
		final Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		reg_info_icon.setImageBitmap(bitmap);
		// Kept in a field so onPostExecute can dismiss it.
		pd = ProgressDialog.show(this, "", "头像上传中...");
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				// Runs on the background thread: the bitmap is converted to bytes and sent as one
				// file in the upload.
				Map<String, Object> map = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, "",
						new byte[][] { BitmapUtils.Bitmap2Bytes(bitmap) });
				// A null map or a missing FIDS entry gives null, which onPostExecute reports as a
				// failed upload.
				return map == null ? null : (List<String>) map.get("FIDS");
			}

			@Override
			protected void onPostExecute(List<String> fids) {
				pd.dismiss();
				if (fids == null || fids.isEmpty()) {
					Toast.makeText(RegistInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the first file id is saved; after a failed upload the preview still shows
				// the picked image.
				PreferenceUtils.getInstance(getBaseContext()).setSettingUserICON(fids.get(0));
			}
		}.execute();
	}
}
