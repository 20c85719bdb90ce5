/*
 * Feeds a list of saved shops to a ListView, one row per UserColloctInfo showing name, area, type
 * name, score and image. Row views are recycled through a ViewHolder stored as the view's tag, so
 * the findViewById lookups happen only when a row is first inflated.
 */
package personInfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android_rentatia.R;
import com.example.android_rentatia.view.MyRatingBarLarge;
import com.example.javabean.user.UserColloctInfo;
import com.example.util.ToolUtil;
import com.example.util.imagemanage.ImageManager;

import java.util.List;

public class ShouChangListAdapter extends BaseAdapter {

	private Context context;

	List<UserColloctInfo> list;

	public ShouChangListAdapter(Context context, List<UserColloctInfo> list) {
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
		// The id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;

		if (convertView == null) {

			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sc_item, null);
			mViewHolder.itemName = (TextView) convertView
					.findViewById(R.id.sc_name);// 商品名
			mViewHolder.address = (TextView) convertView
					.findViewById(R.id.sc_address);// 商品地址
			mViewHolder.type = (TextView) convertView
					.findViewById(R.id.sc_typename);
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.img_item);
			mViewHolder.ratingBar = (MyRatingBarLarge) convertView
					.findViewById(R.id.ratingBar1);
			// The rating bar only displays the score; users can't change it.
			mViewHolder.ratingBar.setIsIndicator(true);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		UserColloctInfo info = list.get(position);

		mViewHolder.itemName.setText(info.shopName);
		mViewHolder.address.setText(info.areaName);
		mViewHolder.type.setText(info.shopTypeName);
		// 星级商品评论
		if (info.score == 0) {
			mViewHolder.ratingBar.setVisibility(View.INVISIBLE);
		} else {
			mViewHolder.ratingBar.setVisibility(View.VISIBLE);
		}
		// Star count and rating are both set to score, so the bar is always full: a score of 3
		// shows three filled stars, not three out of five.
		mViewHolder.ratingBar.setNumStars(info.score);
		mViewHolder.ratingBar.setRating(info.score);

		
		// The image URL is built from shopImage, and product_defult is passed as the row's default
		// image.
		ImageManager.from(context).displayImage(mViewHolder.imageView,
				ToolUtil.getPricturURL(info.shopImage),
				R.drawable.product_defult);

		return convertView;
	}

	class ViewHolder {
		TextView itemName;
		TextView address;
		TextView type;
		ImageView imageView;
		MyRatingBarLarge ratingBar;
	}
}
