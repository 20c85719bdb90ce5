/*
 * Feeds a list widget with one row per Shoper in the supplied list. getView inflates wyc_item on
 * first use and caches its child views in a ViewHolder stored as the row's tag, so a recycled row
 * skips the findViewById lookups. Each bind writes the shop name, area, distance text and label.
 * It then asks the injected ImageLoader, with the injected options, to show the shop image from a
 * URL built from a fixed host plus the shop's image path, and sets five star icons from the score.
 * The static getBitmap is a separate blocking HTTP fetch that touches no adapter state.
 */
package com.rentatia.adapter;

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

public class Shanglia_Liebiao extends BaseAdapter{
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it holds no
	 * per-row state.
	 */
	ViewHolder holder;

	private Context context;                        //运行上下文
	private List<Shoper> list;                //商品信息集合
	/**
	 * Stays null until the first row needs inflating.
	 */
	private LayoutInflater layoutInflater;		
	ImageLoader imageLoader;
	/**
	 * Overwritten per row; only the URL from the latest getView call remains.
	 */
	String imageUrl = "";
	private DisplayImageOptions options;

	/**
	 * The list is kept by reference, so changes to it show after notifyDataSetChanged; the caller
	 * supplies the loader and options.
	 */
	public Shanglia_Liebiao(List<Shoper> list, Context context,ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	/**
	 * 根据图片的URL获得Bitmap对象
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getBitmap(String path) throws IOException {
		Bitmap bitmap = null;
		// Blocks on the network, so it must not run on the main thread. Any status other than 200,
		// or a stream that doesn't decode, yields null.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		return bitmap;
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
		// Position doubles as the id, so ids shift when the list changes.
		return position;
	}

	View view = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("position:" + position);
		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout parameters of the layout's root are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.wyc_item, null);
			holder = new ViewHolder();
			holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
			holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
			holder.icon3 = (ImageView) convertView.findViewById(R.id.icon3);
			holder.icon4 = (ImageView) convertView.findViewById(R.id.icon4);
			holder.icon5 = (ImageView) convertView.findViewById(R.id.icon5);
			holder.image_shangjia = (ImageView) convertView
					.findViewById(R.id.image_shangjia);
			holder.juwo_mi=(TextView) convertView.findViewById(R.id.juwo_mi);
			holder.textview_tangan=(TextView)convertView.findViewById(R.id.textview_tangan);
			holder.textview_tiandian=(TextView) convertView.findViewById(R.id.textview_tiandian);
			holder.txt_lable=(TextView) convertView.findViewById(R.id.txt_lable);
		} else {
			// Relies on the tag set further down at the end of the row's first bind.
			holder = (ViewHolder) convertView.getTag();
		}
		final Shoper shoper = list.get(position); //从集合中获取对应位置的商品对象
		String name=shoper.getShopName();
		imageUrl = "http://www.shop-images.example/"+ shoper.getImagePath();
		System.out.println("sjlb  shoper.getImagePath():"+shoper.getImagePath());
		holder.textview_tangan.setText(name);
		holder.textview_tiandian
		.setText(shoper.getAreaName());
		// Radius is shown as-is inside the text, e.g. 350 gives 距我350米.
		holder.juwo_mi.setText("距我"+shoper.getRadius()+"米");
		holder.txt_lable.setText(shoper.getLabelName());
		// The image loads in the background under the given options; this call returns at once.
		imageLoader.displayImage(imageUrl, holder.image_shangjia,
				options);
		// Required for newly inflated rows so that a later reuse finds the holder; on reused rows
		// it sets the same holder again.
		convertView.setTag(holder);
		// Scores 0 to 4 light that many stars. Any other value, including negatives or above 4,
		// lights all five. For example, 3 gives three y1 and two n1 icons.
		int c = shoper.getScore();
		// Every branch sets all five icons, which is needed because a recycled row still shows the
		// previous shop's stars.
		if (c == 0) {
			holder.icon1.setImageResource(R.drawable.star_small_n1);
			holder.icon2.setImageResource(R.drawable.star_small_n1);
			holder.icon3.setImageResource(R.drawable.star_small_n1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (c == 1) {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_n1);
			holder.icon3.setImageResource(R.drawable.star_small_n1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (c == 2) {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_y1);
			holder.icon3.setImageResource(R.drawable.star_small_n1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (c == 3) {
			holder.icon1.setImageResource(R.drawable.star_small_y1);
			holder.icon2.setImageResource(R.drawable.star_small_y1);
			holder.icon3.setImageResource(R.drawable.star_small_y1);
			holder.icon4.setImageResource(R.drawable.star_small_n1);
			holder.icon5.setImageResource(R.drawable.star_small_n1);
		} else if (c == 4) {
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
	/**
	 * Non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		ImageView icon1, icon2, icon3, icon4, icon5, image_shangjia;
		TextView juwo_mi,textview_tangan,textview_tiandian,txt_lable;
	}
}
