/*
 * Serializable record of a chosen card's alias, index and id. Only clear() changes it here,
 * setting all three fields to null.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 选中的银行卡/预付卡信息
 */
public class CardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardAliasName;
	private String cardIdx;
	private String cardId;

	public String getCardAliasName() {
		return cardAliasName;
	}

	public String getCardIdx() {
		return cardIdx;
	}

	public String getCardId() {
		return cardId;
	}

	public void clear() {
		cardAliasName = null;
		cardIdx = null;
		cardId = null;
	}
}
