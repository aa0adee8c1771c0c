/*
 * Decodes the contacts JSON with Gson into an array once and builds one two-line row per contact
 * for a SimpleAdapter. It keeps the array so that a click can return the matching object itself.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransferSuperPaycontactsInfo;
import com.vallanor.impay.ui.kaidianbao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转账联系人：列出 contactsList（SearchContactsPerson 返回的 JSON）中的联系人（姓名、身份证号），点选的一位以
 * extra info 随 RESULT_OK 返回
 */
public class TransferContactsHistory extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_contacts_history);
		initTitle(R.string.title_transfer_contacts_history);
		// Final so the click listener can read it; row positions line up with the array indices.
		final TransferSuperPaycontactsInfo[] contacts = new Gson().fromJson(getIntent().getStringExtra("contactsList"),
				TransferSuperPaycontactsInfo[].class);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (TransferSuperPaycontactsInfo contact : contacts) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", contact.getItName());
			row.put("id", contact.getItCardId());
			rows.add(row);
		}
		ListView list = (ListView) findViewById(R.id.lv_contacts);
		// simple_list_item_2 puts the name in text1 and the id in text2, matching the two key
		// arrays by position.
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "name", "id" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position equals the index into contacts, because rows were added in array
				// order. putExtra accepts the object only because it is Serializable or
				// Parcelable.
				setResult(RESULT_OK, new Intent().putExtra("info", contacts[position]));
				finish();
			}
		});
	}
}
