// Stand-in for the Easemob chat SDK class com.easemob.chat.EMChatManager: no chat server; login
// always succeeds and no messages ever arrive.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void logout() {
	}

	public int getUnreadMsgsCount() {
		return 0;
	}
}
