/*
 * Shows each City's name in the cty text view of a city_item2 row, reusing the recycled row when
 * the list passes one in.
 */
package personInfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android_rentatia.R;
import com.example.javabean.City;

import java.util.List;

/**
 * One row per city name.
 */
public class ChangeAdapter extends BaseAdapter {

	private Context context;
	private List<City> list;

	public ChangeAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list;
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
		// The id is just the position, so ids do not stay with a city when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with a null parent means the layout parameters on the row's root element are
		// not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item2, null);
		}
		((TextView) convertView.findViewById(R.id.cty)).setText(list.get(position).getName());
		return convertView;
	}
}
