package com.vallanor.impay.base;

/**
 * 运行时的全局变量
 */
public class MVariable {

	/** 屏幕高度（像素），扫码界面写入 */
	public static int SCREEN_HEIGHT = 0;
}
