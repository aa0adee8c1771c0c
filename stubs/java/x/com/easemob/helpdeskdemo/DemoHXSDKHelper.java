// Stand-in for the Easemob help-desk demo helper class DemoHXSDKHelper: holds the new-message
// listener and passes it each message the chat stand-in is handed (onNewMessage).
package x.com.easemob.helpdeskdemo;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

public class DemoHXSDKHelper {
	private static onHXNotifierListener hxNotifierListener;

	public static void sethxNotifierListener(onHXNotifierListener listener) {
		hxNotifierListener = listener;
	}

	/** A message from customer service arrives while the app runs in the foreground. */
	public static void onNewMessage(EMMessage message) {
		EMChatManager.getInstance().receive(message);
		if (hxNotifierListener != null) {
			hxNotifierListener.onNewMsg(message, true);
		}
	}

	public interface onHXNotifierListener {
		void onNewMsg(EMMessage message, boolean isAppRunningForeground);
	}
}
