// Stand-in for xUtils 2's RequestCallBack: the callbacks HttpUtils calls on the main thread (onStart, onLoading, then onSuccess or onFailure). (stubs/, see README)
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** total is -1 when the server did not send a length. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
