/*
 * Shows product categories as a list, giving the row at selectedPosition a highlight colour and
 * every other row a transparent background. A count badge (f_03 with txt_count) is visible only
 * when a category's count is above zero. setNum steps the selected category's count up or down and
 * redraws. setSelectedPosition doesn't redraw, so a new selection shows the next time rows are
 * drawn.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android_rentatia.R;
import com.example.javabean.ProductType;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	ViewHolder holder;
	List<ProductType> menuList = null;
	private int selectedPosition = 0;
	private String num="0";
	private TextView txt_caixi;
	private TextView txt_caixi2;
	/**
	 * Static, so it is shared by every instance; it holds the position of the row most recently
	 * inflated fresh.
	 */
	public static int p = 0;
	private FrameLayout f;

	public MenuAdapter(Context context, List<ProductType> menuList) {
		inflater = LayoutInflater.from(context);
		this.menuList = menuList;
	}

	public void setSelectedPosition(int position) {
		if (selectedPosition != position) {
			num="0";
			selectedPosition = position;
		}
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			p = position;
			convertView = inflater.inflate(R.layout.menu_item, null);
			holder = new ViewHolder();
			holder.f_03 = (FrameLayout) convertView.findViewById(R.id.f_03);
			f =  holder.f_03; 
			holder.layout_main=(RelativeLayout) convertView.findViewById(R.id.layout_main);
			holder.txt_menu = (TextView) convertView.findViewById(R.id.txt_menu);
			holder.txt_count = (TextView) convertView.findViewById(R.id.txt_count);
			txt_caixi2 = holder.txt_count;
			if(menuList.get(position).count>0){  //显示菜的数量 
				holder.f_03.setVisibility(View.VISIBLE);
				holder.txt_count.setVisibility(View.VISIBLE);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txt_menu.setText(menuList.get(position).getProductTypeName());
		holder.txt_count.setText(menuList.get(position).count+"");
		// The tag is attached after both branches, so a newly inflated view has its holder before
		// it is recycled.
		convertView.setTag(holder);
		
		if (selectedPosition == position) {
			holder.layout_main.setBackgroundResource(R.color.menu_selected);
			holder.txt_count.setText(menuList.get(position).count+"");
			holder.txt_count.setVisibility(View.VISIBLE);
			txt_caixi=holder.txt_count;
		} else {
			holder.layout_main.setBackgroundColor(Color.TRANSPARENT);
		}
		// Badge visibility is set on every bind from the count, overriding whatever a recycled
		// view showed.
		if(menuList.get(position).count==0){  //menuList.get(position).count=0 则隐藏FrameLayout控件
			holder.f_03.setVisibility(View.GONE);
		}else{
			holder.f_03.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public void setNum(String num,int s){ //修改menuList.get(selectedPosition).count值 
		this.num=num;
		// s of 1 adds one; s of 0 subtracts one only while the count is positive, so 0 stays 0;
		// any other s just redraws.
		if(s==1){
			menuList.get(selectedPosition).count=menuList.get(selectedPosition).count+1;
		}else if(s==0&&menuList.get(selectedPosition).count>0){
			menuList.get(selectedPosition).count=menuList.get(selectedPosition).count-1;
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		
		TextView txt_menu;
		TextView txt_count;
		FrameLayout f_03;
		RelativeLayout layout_main;
	}

	public List<ProductType> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<ProductType> menuList) {
		this.menuList = menuList;
	}


}
