/*
 * A fragment showing only a TextView with its title string; it inflates no layout and does not use
 * the container.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.ui.kaidianbao.R;

public class WXLicaiActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView title = new TextView(getActivity());
		title.setText(R.string.title_wx_licai);
		return title;
	}
}
