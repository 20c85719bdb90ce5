/*
 * Shows Shoper rows with name, area, distance in metres, label, an image and a five-star score.
 * The image URL is a fixed base plus the shop's image path, handed to the injected ImageLoader
 * with the given DisplayImageOptions. The static getBitmap fetches a bitmap over HTTP on its own;
 * getView doesn't call it.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android_rentatia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.domain.Shoper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 附近商家
 */
public class RecentlyAdapter extends BaseAdapter {

	private List<Shoper> list;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Rebuilt on every bind, so it holds the URL of the row drawn last.
	 */
	String imageUrl = "";
	View view = null;
	ViewHolder holder ;
	private DisplayImageOptions options;
	ImageLoader imageLoader;
	public RecentlyAdapter(List<Shoper> list, Context context,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		this.imageLoader = imageLoader;
	}
	/**
	 * Sends a GET with a 5-second connect timeout and decodes the body only on HTTP 200; any other
	 * status returns null.
	 */
	public static Bitmap getBitmap(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if(conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			return bitmap;
		}
		return null;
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
		System.out.println("position:"+position);
		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.wyc_item, null);
			holder =new ViewHolder();
			holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
			holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
			holder.icon3 = (ImageView) convertView.findViewById(R.id.icon3);
			holder.icon4 = (ImageView) convertView.findViewById(R.id.icon4);
			holder.icon5 = (ImageView) convertView.findViewById(R.id.icon5);
			holder.image_shangjia = (ImageView) convertView.findViewById(R.id.image_shangjia);
			holder.juwo_mi = (TextView) convertView.findViewById(R.id.juwo_mi);
			holder.textview_tangan = (TextView) convertView.findViewById(R.id.textview_tangan);
			holder.textview_tiandian = (TextView) convertView.findViewById(R.id.textview_tiandian);
			holder.txt_lable=(TextView) convertView.findViewById(R.id.txt_lable);
		} else {
			holder =(ViewHolder) convertView.getTag();
		}
		
		Shoper shoper = list.get(position);
		String name = shoper.getShopName();
		// The image path is appended as-is to the base URL.
		imageUrl = "http://www.shop.example/" + shoper.getImagePath();
		System.out.println("sjlb  shoper.getImagePath():"+shoper.getImagePath());
		holder.textview_tangan.setText(name);
		holder.textview_tiandian.setText(shoper.getAreaName());
		holder.juwo_mi.setText("距我"+shoper.getRadius()+"米");
		holder.txt_lable.setText(shoper.getLabelName());
		// ImageLoader fills the view using the options passed to the constructor.
		imageLoader.displayImage(imageUrl, holder.image_shangjia, options);
		// The tag is set after both branches, so a freshly inflated view carries its holder when
		// it is recycled.
		convertView.setTag(holder);
		
		// Scores 0 to 4 fill that many stars from icon1 onward, so 3 fills icon1 to icon3 and
		// leaves icon4 and icon5 empty. Any other value, negative or above 4, reaches the final
		// branch and fills all five. Every branch sets all five icons, so a recycled row never
		// keeps an earlier row's stars.
		int num = shoper.getScore();
		if (num == 0) {
			holder.icon1.setImageResource(R.drawable.star_small_n1);
			holder.icon2.setImageResource(R.drawable.star_small_n1);
			holder.icon3.setImageResource(R.drawable.star_small_n1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (num == 1) {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_n1);
			holder.icon3.setImageResource(R.drawable.star_small_n1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (num == 2) {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_y1);
			holder.icon3.setImageResource(R.drawable.star_small_n1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (num == 3) {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_y1);
			holder.icon3.setImageResource(R.drawable.star_small_y1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (num == 4) {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_y1);
			holder.icon3.setImageResource(R.drawable.star_small_y1);
			holder.icon4.setImageResource(R.drawable.star_small_y1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_y1);
			holder.icon3.setImageResource(R.drawable.star_small_y1);
			holder.icon4.setImageResource(R.drawable.star_small_y1);
			holder.icon5.setImageResource(R.drawable.star_small_y1);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon1;
		ImageView icon2;
		ImageView icon3;
		ImageView icon4;
		ImageView icon5;
		ImageView image_shangjia;
		TextView juwo_mi;
		TextView textview_tangan;
		TextView textview_tiandian;
		TextView txt_lable;
	}

}
