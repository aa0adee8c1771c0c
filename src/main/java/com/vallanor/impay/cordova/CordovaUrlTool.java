package com.vallanor.impay.cordova;

/**
 * 网页（Cordova）页面地址
 */
public class CordovaUrlTool {
	/** 店铺管理 */
	public static final String URL_YIWU_SHOP_MANAGER = "https://m.example.com/shop/manager.html";
}
