/*
 * A dialog without a title that holds a ListView with one plain text row per string. The caller
 * sets an item listener, and the listener's position argument is the index into the titles list.
 */
package personInfo.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.android_rentatia.R;

import java.util.List;

/**
 * A dialog listing choices; the item listener gets the index of the chosen title.
 */
public class PlayMoreDiaolog extends Dialog {

	private ListView listView;

	public PlayMoreDiaolog(Activity activity, List<String> titles) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playshare_dialog);
		listView = (ListView) findViewById(R.id.playshare_list);
		// This runs after setContentView, so listView has already been found. setmTitles can be
		// called again later to replace the rows with a new adapter.
		setmTitles(titles);
	}

	public void setmTitles(List<String> titles) {
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
