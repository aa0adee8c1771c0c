package com.vallanor.impay.data;

/**
 * 公告/交易说明条目; tag 1 = 未读
 */
public class NoticeInfo {

	private String title;
	private String content;
	private int tag;

	public NoticeInfo(String title, String content, int tag) {
		this.title = title;
		this.content = content;
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getTag() {
		return tag;
	}
}
