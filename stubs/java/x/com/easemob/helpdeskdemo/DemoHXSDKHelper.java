// Stand-in for the Easemob help-desk demo helper class DemoHXSDKHelper: only holds the new-message
// listener (the chat stand-in never delivers messages).
package x.com.easemob.helpdeskdemo;

import com.easemob.chat.EMMessage;

public class DemoHXSDKHelper {
	private static onHXNotifierListener hxNotifierListener;

	public static void sethxNotifierListener(onHXNotifierListener listener) {
		hxNotifierListener = listener;
	}

	public interface onHXNotifierListener {
		void onNewMsg(EMMessage message, boolean isAppRunningForeground);
	}
}
