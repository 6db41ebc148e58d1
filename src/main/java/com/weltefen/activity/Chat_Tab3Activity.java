/*
 * Hosts the conversation list fragment and, on every resume, starts a background
 * AsyncLoadConversation with that fragment so the list is rebuilt.
 */
package com.weltefen.activity;

import android.os.Bundle;

import com.alralia.android.net.AsyncLoadConversation;
import com.weltefen.R;

/**
 * 聊天页的“会话”tab：放置会话列表 ChatAllHistoryFragment，每次回到本页都在后台用
 * AsyncLoadConversation 重新整理会话列表。
 */
public class Chat_Tab3Activity extends BaseActivity {

	private ChatAllHistoryFragment chatHistoryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tab3);

		chatHistoryFragment = (ChatAllHistoryFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// After the activity is recreated the fragment manager already holds the fragment, so it
		// is reused instead of being added a second time.
		if (chatHistoryFragment == null) {
			chatHistoryFragment = new ChatAllHistoryFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, chatHistoryFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 会话整理要请求服务器，在后台线程运行，完成后通知 fragment 刷新
		new Thread(new AsyncLoadConversation(chatHistoryFragment)).start();
	}
}
