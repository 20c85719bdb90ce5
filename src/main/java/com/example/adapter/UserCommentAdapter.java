/*
 * Fills a list view with one row per UserComment, showing the shop name, the product count with a
 * 份 suffix, the amount with a ￥ prefix, the time, the text, a read-only star rating and a picture.
 * Rows are inflated once and then recycled, with their child views cached in a ViewHolder kept as
 * the row's tag. The list is stored by reference, so a caller that changes it must then call
 * notifyDataSetChanged.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android_rentatia.R;
import com.example.android_rentatia.view.MyRatingBarLarge;
import com.example.javabean.user.UserComment;
import com.example.util.ToolUtil;
import com.example.util.imagemanage.ImageManager;

import java.util.List;

public class UserCommentAdapter extends BaseAdapter {

	private Context context;
	private List<UserComment> list;

	public UserCommentAdapter(Context context, List<UserComment> list) {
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
		// Ids are just positions, so they shift when the list is reordered or shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Only a fresh row pays for inflation and findViewById; a recycled row gets its holder
		// back from the tag set below.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_discuss_item, null);

			mViewHolder.itemImageView = (ImageView) convertView
					.findViewById(R.id.img_discuss);
			mViewHolder.itemName = (TextView) convertView
					.findViewById(R.id.txt_name);
			mViewHolder.itemCount = (TextView) convertView
					.findViewById(R.id.txt_count);
			mViewHolder.itemPrie = (TextView) convertView
					.findViewById(R.id.c_price);
			mViewHolder.itemTime = (TextView) convertView
					.findViewById(R.id.c_time);
			mViewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			mViewHolder.ratingBar1 = (MyRatingBarLarge) convertView
					.findViewById(R.id.ratingBar1);
			// Indicator mode makes the bar display-only, so taps cannot change a shown score.
			mViewHolder.ratingBar1.setIsIndicator(true);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		UserComment info = list.get(position);
		mViewHolder.itemName.setText(info.shopName);
		mViewHolder.itemCount.setText(info.productCount + "份");
		mViewHolder.itemPrie.setText("￥" + info.amount);
		mViewHolder.itemTime.setText(info.commentTime);
		mViewHolder.content.setText(info.content);
		// Both branches set visibility because a recycled row may still carry the previous item's
		// state; INVISIBLE keeps the bar's space, so rows keep the same height.
		if (info.score == 0) {
			mViewHolder.ratingBar1.setVisibility(View.INVISIBLE);
		} else {
			mViewHolder.ratingBar1.setVisibility(View.VISIBLE);
		}
		// The star count follows the score, so a score of 3 shows three filled stars and no empty
		// ones.
		mViewHolder.ratingBar1.setNumStars(info.score);
		mViewHolder.ratingBar1.setRating(info.score);
		ImageManager
				.from(context)
				.displayImage(mViewHolder.itemImageView,
						ToolUtil.getPricturURL(info.imagePath),
						R.drawable.product_defult);
		return convertView;
	}

	class ViewHolder {
		ImageView itemImageView;
		TextView itemName;
		TextView itemCount;
		TextView itemPrie;
		TextView itemTime;
		TextView content;
		MyRatingBarLarge ratingBar1;
	}
}
