/*
 * Callback that passes a result map back to update a view.
 */
package com.weltefen.activity.activities.details;

import java.util.HashMap;

/**
 *  参加按键dialog的回调接口
 *
 */
public interface DialogCallBack {
	public abstract void updateView(HashMap<String,Object>resultMap);
}
