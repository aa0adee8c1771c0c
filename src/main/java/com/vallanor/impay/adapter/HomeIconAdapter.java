/*
 * Shows IconList items as grid cells of an icon and a name, resolving each icon from its drawable
 * resource name at runtime. init must run before the grid builds its first cells, because the
 * height is fixed into a cell's layout params only when that cell is inflated, and recycled cells
 * keep it.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.data.IconList;
import com.vallanor.impay.ui.kaidianbao.R;

import java.util.List;

/**
 * 首页宫格图标；空的 IconList 显示为空白格（由调用方补齐整行）
 */
public class HomeIconAdapter extends BaseAdapter {

	private static final int COLUMN = 4;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<IconList> mList;
	private int itemHeight = AbsListView.LayoutParams.WRAP_CONTENT;

	public HomeIconAdapter(Context context, List<IconList> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	/** 按屏幕尺寸计算格子高度：正方形，但不超过屏高的五分之一 */
	public void init(int screenW, int screenH) {
		// For example, a 1080x1920 screen gives min(270, 384) = 270 px; the divisor 5 is separate
		// from COLUMN.
		itemHeight = Math.min(screenW / COLUMN, screenH / 5);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_icon, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_home_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IconList bean = mList.get(position);
		holder.name.setText(bean.getName() == null ? "" : bean.getName());
		int resId = 0;
		// getIdentifier returns 0 when no drawable has that name; an empty name skips the lookup
		// and also leaves 0.
		if (!TextUtils.isEmpty(bean.getIcon())) {
			resId = mContext.getResources().getIdentifier(bean.getIcon(), "drawable",
					mContext.getPackageName());
		}
		// A null drawable clears recycled cells and leaves blank filler cells empty.
		if (resId != 0) {
			holder.icon.setImageResource(resId);
		} else {
			holder.icon.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
