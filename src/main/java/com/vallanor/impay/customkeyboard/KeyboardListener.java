package com.vallanor.impay.customkeyboard;

/**
 * 安全键盘回调
 */
public interface KeyboardListener {

	/** 键盘关闭时回传输入内容 */
	void onKeyboardCancel(String password);
}
