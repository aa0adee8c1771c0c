// Stand-in for the Easemob chat SDK class com.easemob.chat.EMChatManager: no chat server; login
// always succeeds, and a message arrives only when DemoHXSDKHelper.onNewMessage hands one in.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	private int unreadMsgsCount = 0;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void logout() {
		unreadMsgsCount = 0;
	}

	public int getUnreadMsgsCount() {
		return unreadMsgsCount;
	}

	/** Counts an arrived message as unread (the chat server's push). */
	public void receive(EMMessage message) {
		unreadMsgsCount++;
	}
}
