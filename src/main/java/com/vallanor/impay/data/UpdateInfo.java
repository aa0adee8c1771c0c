/*
 * A Serializable type with no fields, so it carries no data of its own.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 客户端更新信息 (passed as the "updateInfo" extra)
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
