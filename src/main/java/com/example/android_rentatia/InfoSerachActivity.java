/*
 * Runs a search screen where typing filters the adapter's suggestion list and tapping a suggestion
 * fills the input and presses the search button in code. Pressing search moves the trimmed term to
 * the front of a comma-joined history string in shared preferences, asks the adapter to reload its
 * history, then opens SearchResultActivity with the untrimmed text under "shopName".
 */
package com.example.android_rentatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.InfoSearchAdapter;
import com.example.javabean.SearchAutoData;

import java.util.ArrayList;
import java.util.Arrays;

public class InfoSerachActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private ListView lvRecentInfo;
	private InfoSearchAdapter mSearchAutoAdapter;
	private EditText mAutoEdit;
	private TextView mSearchButtoon;
	private String searchKey;
	public static final String SEARCH_HISTORY = "search_history";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.info_serach_activity);
		back = (ImageView) findViewById(R.id.info_search_back);
		back.setOnClickListener(this);

		lvRecentInfo = (ListView)findViewById(R.id.lv_serach_info);
		mSearchAutoAdapter = new InfoSearchAdapter(this, -1,this);
		lvRecentInfo.setAdapter(mSearchAutoAdapter);
		// The listener reads mAutoEdit and mSearchButtoon, which are looked up further down, but
		// it only runs on a tap after onCreate has returned.
		lvRecentInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchAutoData data = (SearchAutoData)mSearchAutoAdapter.getItem(position);
				mAutoEdit.setText(data.getContent());
				mSearchButtoon.performClick();
			}
			
		});

		mSearchButtoon = (TextView)findViewById(R.id.btn_search);
		mSearchButtoon.setOnClickListener(this);
		mAutoEdit = (EditText)findViewById(R.id.edit_input);
		mAutoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke passes the whole current text to the adapter, so the suggestions
				// follow the input as it changes.
				mSearchAutoAdapter.performFiltering(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.info_search_back:
				onBackPressed();
				break;
			case R.id.btn_search:
				saveSearchHistory();
				// Runs after saveSearchHistory, so any history the adapter reads already has this
				// term at the front.
				mSearchAutoAdapter.initSearchHistory();
				searchKey = mAutoEdit.getText().toString();
				Log.e("searchKey", searchKey);
				Intent it = new Intent(InfoSerachActivity.this, SearchResultActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("shopName", searchKey);
				it.putExtras(bundle);
				startActivity(it);
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private void saveSearchHistory() {
		String text = mAutoEdit.getText().toString().trim();
		// A blank or whitespace-only input leaves the stored history untouched.
		if (text.length() < 1) {
			return;
		}
		
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		String historyStr = sp.getString(SEARCH_HISTORY, "");
		// split drops trailing empty strings, so the trailing comma the writer leaves does not
		// create an empty entry; "b,a," gives ["b","a"].
		String[] tmpHistory = historyStr.split(",");
		ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
		
		if (history.size() > 0) {
			// loop each element, if match, remove it
			// and then insert it to first element
			for (int i = 0; i < history.size(); i++) {
				if (text.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			
			history.add(0, text);
		}
		
		if (history.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				builder.append(history.get(i) + ",");
			}
			
			sp.edit().putString(SEARCH_HISTORY, builder.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
		}
	}
}
