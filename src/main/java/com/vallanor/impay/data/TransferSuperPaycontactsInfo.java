/*
 * Exposes a contact's card id and name through getters only, so both read null until filled in
 * from outside this class.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 转账联系人 (returned as the "info" extra)
 */
public class TransferSuperPaycontactsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itCardId;
	private String itName;

	public String getItCardId() {
		return itCardId;
	}

	public String getItName() {
		return itName;
	}
}
