/*
 * Holds one notice's read state as an int tag, where 1 marks it unread.
 */
package com.vallanor.impay.data;

/**
 * 公告/交易说明条目; tag 1 = 未读
 */
public class NoticeInfo {

	private int tag;

	public NoticeInfo(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
