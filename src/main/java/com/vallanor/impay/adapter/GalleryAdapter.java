/*
 * Feeds a Gallery with one circular image per phone string, loaded through
 * ToolsUtil.getBitmapByPath, with a color as the fallback. setSelectItem redraws the strip so that
 * getView can size and fade each item by whether it is the selected position.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.view.CircleImageView;

/**
 * 登录页历史帐号头像
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mPhones;
	/**
	 * -1 means nothing is selected, so every item starts small and half transparent.
	 */
	private int selectItem = -1;
	private int headSize;

	public GalleryAdapter(Context context, String[] phones) {
		this.mContext = context;
		this.mPhones = phones;
		// 64 dp converted to pixels; for example, at density 2.0 this is 128 px, and a selected
		// head becomes 128*5/4 = 160 px.
		this.headSize = (int) (64 * context.getResources().getDisplayMetrics().density);
	}

	/** 标记当前选中的头像 */
	public void setSelectItem(int selectItem) {
		// Redraws only on a change, since notifyDataSetChanged rebuilds every visible item.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mPhones == null ? 0 : mPhones.length;
	}

	@Override
	public Object getItem(int position) {
		return mPhones[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// The instanceof check also covers a null convertView, in which case a new CircleImageView
		// is created.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new CircleImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		Bitmap bitmap = ToolsUtil.getBitmapByPath(mPhones[position]);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.color.gallery_head_default);
		}
		// 选中的头像放大显示，其余半透明
		if (position == selectItem) {
			imageView.setLayoutParams(new Gallery.LayoutParams(headSize * 5 / 4, headSize * 5 / 4));
			imageView.setAlpha(1f);
		} else {
			imageView.setLayoutParams(new Gallery.LayoutParams(headSize, headSize));
			imageView.setAlpha(0.5f);
		}
		return imageView;
	}
}
