// Stand-in for the EaseMob chat SDK's EMCallBack: the result of an asynchronous SDK call (stubs/, see README).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
