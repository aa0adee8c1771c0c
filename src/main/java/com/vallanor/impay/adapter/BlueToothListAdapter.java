/*
 * Turns a list of maps into rows of an icon and a title, reading the keys TITLE and ICON from each
 * map. Row views are recycled through the ViewHolder pattern, so findViewById runs only when a row
 * is first inflated.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.ui.kaidianbao.R;

import java.util.List;
import java.util.Map;

/**
 * 蓝牙刷卡器列表
 */
public class BlueToothListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, ?>> mData;

	public BlueToothListAdapter(Context context, List<Map<String, ?>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bluetooth_list, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_bt_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_bt_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, ?> item = mData.get(position);
		// Every field is set on each call, because a recycled row still shows the previous item.
		holder.title.setText(String.valueOf(item.get("TITLE")));
		Object icon = item.get("ICON");
		// Only an Integer is taken as a drawable resource id; anything else clears the image, so a
		// recycled row does not keep an old icon.
		if (icon instanceof Integer) {
			holder.icon.setImageResource((Integer) icon);
		} else {
			holder.icon.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
