/*
 * Lets the user pick a city: the list starts with one fixed entry whose id is the application's
 * allareaId, then a background task fetches all cities from the server and appends them. Once they
 * are loaded, the ListView is sized to show every row inside the ScrollView. A tap stores the
 * chosen id in the application's areaId and restarts the home activity with it.
 */
package personInfo.city;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.example.android_rentatia.MainActivity2;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.City;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import personInfo.adapter.ChangeAdapter;

public class ChangeCityActivity extends Activity implements View.OnClickListener {

	ChangeAdapter listAdapter;
	ListView listview;
	private List<City> cityList = new ArrayList<City>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.changecity);
		findViewById(R.id.back).setOnClickListener(this);
		ScrollView scroll = (ScrollView) findViewById(R.id.sc_scroll);
		// Puts the scroll view back at the top when the screen opens.
		scroll.scrollTo(0, 0);
		scroll.smoothScrollTo(0, 0);
		listview = (ListView) findViewById(R.id.listview);  
		City city = new City();
		city.id = MainApplication.getApplication().allareaId;
		city.name = "慈溪";
		cityList.add(city);
		// The fixed entry is added before the fetch, so it is always row 0 and the fetched cities
		// follow it.
		new getAreaTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;


		default:
			break;
		}
	}

	/**
	 * Sets the ListView's height to the full height of all its rows, so the surrounding
	 * ScrollView, not the list, does the scrolling. Example: three rows measuring 100px each with
	 * a 2px divider give 300 + 2 × 2 = 304px.
	 */
	private void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, letting each row report its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
	class getAreaTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed at the start of onPostExecute, whatever the result.
			MyDialog.show(ChangeCityActivity.this, "请稍候!", false);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the main thread; a null return is treated in onPostExecute as no data.
			return HttpHelper.jsonGet("http://www.shop.example/page/wap/queryCityAll");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyDialog.dismiss();
			System.out.println("result ct:" + result);
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					final int status = jsonObject.getInt("status");
					// Only status 1 builds the list; any other status, a null result or a JSON
					// error leaves the ListView without an adapter, so even the fixed entry isn't
					// shown.
					if (status == 1) {
						JSONArray jsonarray = jsonObject.getJSONArray("data");
						if (jsonarray.length() > 0) {
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject json = jsonarray.getJSONObject(i);
								City city = new City();
								city.setId(json.getInt("id"));
								city.setName(json.getString("name"));
								cityList.add(city);

							}
						}
						// The adapter is created even when data is empty, in which case only the
						// fixed entry appears.
						listAdapter = new ChangeAdapter(ChangeCityActivity.this,cityList);
						listview.setAdapter(listAdapter);

						// Must follow setAdapter, since the height is measured from the adapter's
						// rows.
						setListViewHeight(listview);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// areaId is stored as a string, while the extras carry the numeric
								// id and the name.
								MainApplication.getApplication().areaId=cityList.get(position).id+"";
								Intent intent= new Intent(ChangeCityActivity.this,MainActivity2.class);
								intent.putExtra("id", cityList.get(position).getId());
								intent.putExtra("name", cityList.get(position).getName());
								// Closes the old home, which opens again with the chosen city.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
