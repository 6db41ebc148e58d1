/*
 * Turns the custom JSON of each push text message into a map and passes it to
 * PushMessageDispatcher; a message with no custom content or with JSON that fails to parse is
 * dropped.
 */
package com.weltefen.receiver;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;
import com.weltefen.utils.JsonToMapList;

import java.util.Map;

/**
 * 信鸽推送的消息：自定义内容 {"funcId":..,"msgid":..} 交给 PushMessageDispatcher
 */
public class XGPushReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Map<String, Object> map = message.getCustomContent() == null ? null
				: JsonToMapList.getMap(message.getCustomContent());
		if (map != null) {
			PushMessageDispatcher.getInstance().dispatch(context, map);
		}
	}
}
