/*
 * Keeps the TextView it creates so that later getData calls can replace its text.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * Home tab of MainMenuActivity: its title, then the data of the last reply handed in.
 */
public class HomeActivity extends Fragment {

	private TextView tv_content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tv_content = new TextView(getActivity());
		tv_content.setText(R.string.title_home);
		return tv_content;
	}

	/** Called by MainMenuActivity with a successful reply while this tab is shown. */
	public void getData(IpayXMLData xmlData) {
		// This is null until onCreateView runs, so data handed in before the view exists is
		// dropped rather than kept.
		if (tv_content != null) {
			tv_content.setText(getString(R.string.title_home) + "\n" + xmlData.getJSONData());
		}
	}
}
