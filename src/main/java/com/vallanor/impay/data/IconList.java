/*
 * Read-only holder of a grid cell's name, icon, type and target strings. Gson leaves missing
 * fields null, and nothing here sets them.
 */
package com.vallanor.impay.data;

/**
 * 首页宫格图标 (Gson), e.g. {"name":"...","icon":"...","type":"...","target":"..."};
 * an empty instance is a blank cell.
 */
public class IconList {

	private String name;
	private String icon;
	private String type;
	private String target;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getTarget() {
		return target;
	}
}
