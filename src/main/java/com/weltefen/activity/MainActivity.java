/*
 * A demo screen that exercises a utility library's view injection, remote image loading, SQLite
 * queries and HTTP transfers. onCreate sets the layout and then injects fields and click methods,
 * so every handler depends on that injection having run. download() keeps its HttpHandler in a
 * shared field, so the dialog's button and the qxdownload button cancel the same transfer. That
 * transfer's callbacks drive a horizontal ProgressDialog, which is shown in onStart and dismissed
 * in onSuccess.
 */
package com.weltefen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.weltefen.R;
import com.weltefen.XUtilsImageLoader;
import com.weltefen.domain.User;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity {

	@ViewInject(R.id.imageView)
	private ImageView imageView;

	@ViewInject(R.id.download)
	private Button download;

	@ViewInject(R.id.send)
	private Button sendBtn;

	/**
	 * Set only by download(); both cancel listeners read it, and each new download replaces it.
	 */
	private HttpHandler handler;

	@ViewInject(R.id.qxdownload)
	private Button qxdownload;

	@ViewInject(R.id.display)
	private Button display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection, because injection looks up the @ViewInject ids
		// in the inflated view tree.
		setContentView(R.layout.activity_main);
		// 注解初始化
		ViewUtils.inject(this);

	}

	@OnClick(R.id.display)
	public void display(View v) {
		// A new loader is built on each click and fills imageView from the remote address below.
		XUtilsImageLoader bit = new XUtilsImageLoader(this);
		bit.display(imageView,
				"http://e.hiphotos.baidu.com/baike/c0%3Dbaike150%2C5%2C5%2C150%2C50%3Bt%3Dgif/sign=9751cc36fbdcd100d991f07313e22c75/8326cffc1e178a821597199bf503738da977e866.jpg");
	}

	@OnClick(R.id.creatdb)
	public void createDB(View v) throws DbException {
	}

	// 查找所有
	@OnClick(R.id.finddb)
	public void findDB(View v) throws DbException {
		// Opens the library's default database for this context; each query below reassigns the
		// same user or list variable.
		DbUtils db = DbUtils.create(this);
		List<User> list = db.findAll(User.class);
		for (User user : list) {

		}

		User user = db.findFirst(User.class);

		// Looks up the row whose id is 3.
		user = db.findById(User.class, 3);

		// Selector builds a WHERE age = 18 condition, used once for the first match and once for
		// all matches.
		user = db.findFirst(Selector.from(User.class).where("age", "=", 18));
		list = db.findAll(Selector.from(User.class).where("age", "=", 18));
		for (User user2 : list) {

		}
	}

	@OnClick(R.id.download)
	public void download(View v) {
		final ProgressDialog pro = new ProgressDialog(this);
		HttpUtils http = new HttpUtils();
		// The source address comes from the system property weltefen.download_url, with the
		// literal as fallback; the file goes to /sdcard/xUtils, and the two true flags are the
		// library's auto-resume and auto-rename options.
		handler = http
				.download(
						System.getProperty("weltefen.download_url", "http://123.125.86.38/down.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk?mkey=5462905c101807d1&f=d410&p=.apk"),
						"/sdcard/xUtils", true, true, new RequestCallBack<File>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								LogUtils.i("\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd" + total);
								LogUtils.i("\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd" + current);
								// Both values become double before dividing so the ratio is not
								// cut to zero by integer division; current 512 of total 2048 gives
								// 0.25, shown as 25.
								double new_total = (double) total;
								double new_currnet = (double) current;
								pro.setProgress((int) (new_currnet / new_total * 100));
							}

							@Override
							public void onStart() {
								LogUtils.i("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
								pro.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");// 设置ProgressDialog
															// 标题
								pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// The initial value stays on screen until the first onLoading call
								// replaces it.
								pro.setProgress(100);
								pro.setMessage("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
								pro.setButton("\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												LogUtils.i("\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
												dialog.cancel();
												// Closes the dialog first, then stops the transfer
												// through the shared handler field.
												handler.cancel();
											}
										});
								pro.show();
							}

							@Override
							public void onFailure(HttpException exception,
									String message) {
								// Only logs, so the dialog stays open until its button is pressed.
								LogUtils.i("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\u0723\ufffd" + message);
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								LogUtils.i("\ufffd\ufffd\ufffd\u0633\u0279\ufffd\ufffd\ufffd" + responseInfo);
								pro.dismiss();
							}
						});
		// Attached again on every download click, so this button cancels whichever transfer
		// started last.
		qxdownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.i("\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				handler.cancel();
			}
		});
	}

	@OnClick(R.id.send)
	public void send(View v) {

		Log.i("MainActivity", "\ufffd\ufffd\ufffd\ufffd");
		HttpUtils http = new HttpUtils();
		// Responses from this HttpUtils are cached for 10000 ms, so an identical GET within ten
		// seconds can be served from cache.
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.GET, "\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7",
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.d("\ufffd\ufffd\u02bc");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The flag tells whether bytes are being sent or the reply is being
						// received.
						if (isUploading) {
							LogUtils.d("upload");
						} else {
							LogUtils.d("reply");
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.d(msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);

					}
				});

	}

}
