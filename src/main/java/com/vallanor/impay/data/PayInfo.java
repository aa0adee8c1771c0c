/*
 * Carries the context of one request or payment as mutable fields, plus a list of request
 * parameter maps and a SchemePayParams. It can be serialized or copied with clone.
 * HttpsUtils.HttpsPost reads only getParam() and sends each map after the request name. The other
 * fields are plain storage that callers set and read. Amounts, card and order values are kept as
 * text and are never parsed or checked here.
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import com.vallanor.impay.scheme.data.SchemePayParams;

/**
 * 一次请求/支付的上下文数据
 */
public class PayInfo implements Serializable, Cloneable {

	/**
	 * Kept fixed so serialized instances still match this class after fields are added or removed;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String balanceValue;
	/**
	 * The only int field, so it reads as 0 until set, while every String field reads as null until
	 * set.
	 */
	private int branchType;
	private String cardId;
	private String cardIdx;
	private String cardNo;
	private String cardNum;
	private String cardPwd;
	private String cardType;
	private String dateSlip;
	private String doAction;
	private String IMEI;
	private String IPAddress;
	private String merchantId;
	private String merchantName;
	private String orderDesc;
	private String orderId;
	private String orderRemark;
	private String orderRemarkHash;
	/**
	 * Request elements: HttpsPost appends these maps, in order, after its own {"application":
	 * name} map, and null means the request carries only the name. clone copies the reference, so
	 * a clone and its source share and mutate the same list.
	 */
	private ArrayList<HashMap<String, Object>> param;
	private String payTool;
	private String phoneNum;
	private String productId;
	private String productType;
	private String pwd;
	private String realAmt;
	/**
	 * Like param, this is shared rather than copied by clone, so edits made through one PayInfo
	 * show up in its copy.
	 */
	private SchemePayParams sParams;
	private String sysType;
	private String systemId;
	private String timeSlip;
	private String transactAmount;
	private String transLogNo;

	/**
	 * Shallow copy via Object.clone: the int and the string references are duplicated, but param
	 * and sParams point at the same objects as the original. Copy those first if the clone must
	 * change independently.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable; the AssertionError keeps
			// clone free of a checked exception for callers.
			throw new AssertionError(e);
		}
	}

	public String getBalanceValue() {
		return balanceValue;
	}

	public void setBalanceValue(String balanceValue) {
		this.balanceValue = balanceValue;
	}

	public int getBranchType() {
		return branchType;
	}

	public void setBranchType(int branchType) {
		this.branchType = branchType;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardIdx() {
		return cardIdx;
	}

	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setDateSlip(String dateSlip) {
		this.dateSlip = dateSlip;
	}

	public String getDoAction() {
		return doAction;
	}

	public void setDoAction(String doAction) {
		this.doAction = doAction;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setIPAddress(String IPAddress) {
		this.IPAddress = IPAddress;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemarkHash(String orderRemarkHash) {
		this.orderRemarkHash = orderRemarkHash;
	}

	public ArrayList<HashMap<String, Object>> getParam() {
		return param;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in the
	 * next HttpsPost.
	 */
	public void setParam(ArrayList<HashMap<String, Object>> param) {
		this.param = param;
	}

	public String getPayTool() {
		return payTool;
	}

	public void setPayTool(String payTool) {
		this.payTool = payTool;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public SchemePayParams getsParams() {
		return sParams;
	}

	public void setsParams(SchemePayParams sParams) {
		this.sParams = sParams;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setTimeSlip(String timeSlip) {
		this.timeSlip = timeSlip;
	}

	public String getTransactAmount() {
		return transactAmount;
	}

	public void setTransactAmount(String transactAmount) {
		this.transactAmount = transactAmount;
	}

	public void setTransLogNo(String transLogNo) {
		this.transLogNo = transLogNo;
	}
}
