/*
 * Holds one gateway reply as a flat set of String fields, all starting out null. There is a getter
 * for every field but setters only for the application name and the result value and message.
 * clone gives an independent holder with the same values. Callers read what they need and treat
 * null as absent.
 */
package com.vallanor.impay.xml;

/**
 * One gateway reply, filled by volleynetwork.Parser from the elements/attributes of the same names.
 * Fields the reply lacks stay null. icScript is the issuer script written back to an IC card.
 */
public class IpayXMLData implements Cloneable {

	private String application;
	private String resultValue;
	private String resultMessage;
	private String JSONData;
	private String balanceValue;
	private String balanceB;
	private String balance;
	private String cardNo;
	private String orderId;
	private String realAmt;
	private String realName;
	private String orderRemarkHash;
	private String printInfo;
	private String transLogNo;
	private String userStatus;
	private String bindStatus;
	private String settlementAccount;
	private String settlementName;
	private String productid;
	private String flag;
	private String identity;
	private String type;
	private String token;
	private String email;
	private String partnerId;
	private String merchantName;
	private String productName;
	private String payMethods;
	private String amount;
	private String phone;
	private String scence;
	private String notifyUrl;
	private String notifyServer;
	private String sdksign;
	private String subPartnerId;
	private String params;
	private String icScript;

	/**
	 * Every getter returns the stored reference as it is. A field the reply did not carry comes
	 * back as null, so callers must check before use.
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * The three setters below are the only writers in this class. Each replaces its field
	 * outright, accepts null and does no check on the value.
	 */
	public void setApplication(String application) {
		this.application = application;
	}

	public String getResultValue() {
		return resultValue;
	}

	public void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getJSONData() {
		return JSONData;
	}

	public String getBalanceValue() {
		return balanceValue;
	}

	public String getBalanceB() {
		return balanceB;
	}

	public String getBalance() {
		return balance;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public String getRealName() {
		return realName;
	}

	public String getOrderRemarkHash() {
		return orderRemarkHash;
	}

	public String getPrintInfo() {
		return printInfo;
	}

	public String getTransLogNo() {
		return transLogNo;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public String getBindStatus() {
		return bindStatus;
	}

	public String getSettlementAccount() {
		return settlementAccount;
	}

	public String getSettlementName() {
		return settlementName;
	}

	public String getProductid() {
		return productid;
	}

	public String getFlag() {
		return flag;
	}

	public String getIdentity() {
		return identity;
	}

	public String getType() {
		return type;
	}

	public String getToken() {
		return token;
	}

	public String getEmail() {
		return email;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getProductName() {
		return productName;
	}

	public String getPayMethods() {
		return payMethods;
	}

	public String getAmount() {
		return amount;
	}

	public String getPhone() {
		return phone;
	}

	public String getScence() {
		return scence;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getNotifyServer() {
		return notifyServer;
	}

	public String getSdksign() {
		return sdksign;
	}

	public String getSubPartnerId() {
		return subPartnerId;
	}

	public String getParams() {
		return params;
	}

	public String getIcScript() {
		return icScript;
	}

	/**
	 * Returns a shallow copy, since Object.clone copies each field reference. Every field is an
	 * immutable String, so a later setter call on either object leaves the other unchanged. The
	 * result is typed Object, so callers cast it back to IpayXMLData.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached while the class implements Cloneable. Wrapping the checked
			// exception in an AssertionError lets clone declare no throws clause.
			throw new AssertionError(e);
		}
	}
}
