/*
 * Feeds a list view with saved search entries that contain the current text, capped at maxMatch
 * rows. The history is one comma-separated string in private preferences under
 * InfoSerachActivity.SEARCH_HISTORY. initSearchHistory reloads and splits that string, and
 * performFiltering rebuilds the row list from the split pieces, keeping their stored order.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android_rentatia.InfoSerachActivity;
import com.example.android_rentatia.R;
import com.example.javabean.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved search history (newest first) that contains the typed text.
 */
public class InfoSearchAdapter extends BaseAdapter {

	private Context context;
	/** The most rows shown; -1 shows all. */
	private int maxMatch;
	/**
	 * Split pieces from initSearchHistory; performFiltering only walks this array and does not
	 * reread the preferences.
	 */
	private String[] history;
	/**
	 * Starts empty so that the first load keeps every nonblank entry, since any string contains
	 * the empty string.
	 */
	private String filter = "";
	private List<SearchAutoData> list = new ArrayList<SearchAutoData>();

	public InfoSearchAdapter(Context context, int maxMatch, View.OnClickListener listener) {
		this.context = context;
		this.maxMatch = maxMatch;
		initSearchHistory();
	}

	/**
	 * Reads the history again and filters it with the last text.
	 */
	public void initSearchHistory() {
		// With nothing stored, the default "" splits into a single empty piece, which the length
		// check in performFiltering drops.
		history = context.getSharedPreferences(InfoSerachActivity.SEARCH_HISTORY, Context.MODE_PRIVATE)
				.getString(InfoSerachActivity.SEARCH_HISTORY, "").split(",");
		performFiltering(filter);
	}

	public void performFiltering(CharSequence text) {
		filter = text.toString();
		list.clear();
		for (String item : history) {
			// Pieces left empty by ",," are skipped, and matching is a case-sensitive substring
			// test. Example: with maxMatch 2, entries a,ab,abc and text a keep only a and ab.
			if (item.length() > 0 && item.contains(filter) && (maxMatch < 0 || list.size() < maxMatch)) {
				SearchAutoData data = new SearchAutoData();
				data.content = item;
				list.add(data);
			}
		}
		// Called after every rebuild, including the one from initSearchHistory, so the view never
		// shows a stale row count.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_info_serach, null);
		}
		((TextView) convertView.findViewById(R.id.item_info_search)).setText(list.get(position).content);
		return convertView;
	}
}
