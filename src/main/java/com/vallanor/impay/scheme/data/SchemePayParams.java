/*
 * Holds one third-party order's parameters as strings plus an int branch, set field by field and
 * carried inside PayInfo through getsParams/setsParams. It must be Serializable, or serializing a
 * PayInfo that holds it fails. Nothing here validates, formats or signs the values; amount, sign
 * and notify URL are stored exactly as given.
 */
package com.vallanor.impay.scheme.data;

import java.io.Serializable;

/**
 * 第三方(scheme/扫码)支付的订单参数
 */
public class SchemePayParams implements Serializable {

	/**
	 * Kept fixed so a PayInfo serialized with these params can still be read after fields are
	 * added or removed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Has a setter only; reads as 0 when a caller never sets it.
	 */
	private int payBranch;
	private String partnerId;
	private String partnerName;
	private String orderId;
	private String productName;
	private String payMethods;
	private String amount;
	private String phone;
	private String sence;
	private String notifyUrl;
	private String notifyServer;
	private String sign;
	private String subPartnerId;
	/**
	 * Free-form string with a getter and a setter; its contents are not parsed here.
	 */
	private String params;
	private String productId;

	public void setPayBranch(int payBranch) {
		this.payBranch = payBranch;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPayMethods(String payMethods) {
		this.payMethods = payMethods;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSence(String sence) {
		this.sence = sence;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getNotifyServer() {
		return notifyServer;
	}

	public void setNotifyServer(String notifyServer) {
		this.notifyServer = notifyServer;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSubPartnerId() {
		return subPartnerId;
	}

	public void setSubPartnerId(String subPartnerId) {
		this.subPartnerId = subPartnerId;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getParams() {
		return params;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
