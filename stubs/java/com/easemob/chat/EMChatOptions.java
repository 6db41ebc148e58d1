// Stand-in for the EaseMob chat SDK's EMChatOptions: chat settings, only stored (stubs/, see README).
package com.easemob.chat;

/**
 * Each setter only stores its flag, and nothing reads the flags back, so no setting takes effect.
 */
public class EMChatOptions {
	private boolean acceptInvitationAlways = true;
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}
}
