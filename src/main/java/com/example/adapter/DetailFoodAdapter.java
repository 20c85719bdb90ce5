/*
 * Binds a list of ProductL dishes to rows with minus and plus buttons, and keeps a running item
 * count and total price in two TextViews supplied by the caller. Each click reads the row's shown
 * quantity, steps it by one, stores it in map by row position and in the product's caiCount, then
 * updates the totals and the order in MainApplication. After each click the confirm button's
 * visibility is reset from MainApplication.plist. UpdataLeftListener is called only when a
 * quantity crosses between 0 and 1, and getNum reads back what clicks stored in map.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android_rentatia.ListItemClickHelp;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.ProductL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailFoodAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater = null;
	ViewHolder holder;
	List<ProductL> detailFoodList = null;
	/**
	 * Starting item count from the caller; updataTotal moves it by one per click.
	 */
	private int number=0;
	private TextView txt_count;
	private Button btn_selectconfirm;
	private RelativeLayout layout_js;
	/**
	 * Row position to the last quantity set by a click; rows never clicked have no entry.
	 */
	private Map<Integer, Integer> map;
	/**
	 * Starting total from the caller, rounded to the cent on every step.
	 */
	private double totalPrice=0;
	private View parent;
	private TextView txt_price;
	private Context context;
	private ListItemClickHelp callback;
	private UpdataLeftListener updataLeftListener;

	@SuppressLint("UseSparseArrays")
	public DetailFoodAdapter(Context context, List<ProductL> detailFoodList,
			TextView txt_count, TextView txt_price,int number,double totalPrice,UpdataLeftListener updataLeftListener,RelativeLayout layout_js,
			Button btn_selectconfirm) {
		inflater = LayoutInflater.from(context);
		parent=inflater.inflate(R.layout.order2, null);
		this.txt_count=txt_count;
		this.txt_price=txt_price;
		this.layout_js=layout_js;
		this.btn_selectconfirm=btn_selectconfirm;
		this.number=number;
		this.totalPrice=totalPrice;
		this.context=context;
		this.detailFoodList=detailFoodList;
		this.updataLeftListener=updataLeftListener;
		map=new HashMap<Integer, Integer>();
	}

	@Override
	public int getCount() {
		return detailFoodList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailFoodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_food_item2, null);
			holder = new ViewHolder();
			holder.image_jianhao = (ImageView) convertView.findViewById(R.id.image_jianhao);
			holder.img_jia = (ImageView) convertView.findViewById(R.id.img_jia);
			holder.txt_number =(TextView) convertView.findViewById(R.id.txt_number);
			holder.txt_name =(TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_price =(TextView) convertView.findViewById(R.id.txt_price);
			holder.layout_jian = (RelativeLayout) convertView.findViewById(R.id.jian);
			holder.layout_number = (RelativeLayout) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int p=position;
		holder.position = position;
		// Both buttons carry the row's holder, so a click finds its own row's views rather than
		// whichever row the shared holder field last pointed to.
		holder.image_jianhao.setTag(holder);
		holder.img_jia.setTag(holder);
		if(detailFoodList.get(position).count == 0){  //如果当前选择数量是0时，隐藏减号和数量
			holder.layout_jian.setVisibility(View.GONE);
			holder.layout_number.setVisibility(View.GONE);
			// A recycled view may still show another row's quantity, which plus would count on from.
			holder.txt_number.setText("0");
		}else{
			holder.layout_jian.setVisibility(View.VISIBLE);
			holder.layout_number.setVisibility(View.VISIBLE);
			layout_js.setVisibility(View.VISIBLE);
			holder.txt_number.setText(detailFoodList.get(position).count+"");
			// Replaces the count just written with the quantity MainApplication holds for this
			// product in the order.
			setTxtNum(holder.txt_number,detailFoodList.get(position));
		}
		// A name longer than 6 characters is cut to its first 6 plus "…", so an 8-character name
		// shows 6 characters and the ellipsis.
		if(detailFoodList.get(position).getProductName().length()>6){
			holder.txt_name.setText(detailFoodList.get(position).getProductName().substring(0, 6)+"…");
		}else {
			holder.txt_name.setText(detailFoodList.get(position).getProductName());
		}
		holder.txt_price.setText("￥"+detailFoodList.get(position).getSellPrice()+"/例");
		holder.image_jianhao.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewHolder holder1 = (ViewHolder) v.getTag();
				final String count1 = holder1.txt_number.getText().toString();
				// Acts only when the shown quantity is at least 1, so it never goes below zero;
				// for example "1" becomes 0, the minus and number views hide, and the listener
				// gets ("0", 0).
				if(Integer.parseInt(count1)>=1){
					System.out.println("count:"+count1);
					int count = Integer.parseInt(count1)-1;
					final String str_count = count+"";
					if(count==0){
							holder1.layout_jian.setVisibility(View.GONE);
							holder1.layout_number.setVisibility(View.GONE);
					}
					holder1.txt_number.setText(str_count);
					map.put(holder1.position, count);
					detailFoodList.get(p).caiCount = Integer.parseInt(str_count);
					updataTotal(detailFoodList.get(p), false);
					MainApplication.getApplication().addProdutInOrder(detailFoodList.get(p), false);
					if(updataLeftListener != null){
						// The listener hears only of a row dropping to zero, not of every
						// decrement.
						if("0".equals(str_count)){
							updataLeftListener.updataLeftNum(str_count, 0);
						}
					}
					initBtnSelectconfirm();
				}
			}
		});
		
		holder.img_jia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewHolder holder1 = (ViewHolder) v.getTag();
				String count1 = holder1.txt_number.getText().toString();
				System.out.println("count:"+count1);
				// Quantity comes from the row's text, not from ProductL, and has no upper limit.
				int count = Integer.parseInt(count1)+1;
				final String str_count = count+"";
				map.put(holder1.position, count);
				holder1.txt_number.setText(str_count);
				detailFoodList.get(p).caiCount = Integer.parseInt(str_count);
				updataTotal(detailFoodList.get(p), true);
				holder1.layout_jian.setVisibility(View.VISIBLE);
				holder1.layout_number.setVisibility(View.VISIBLE);
				if(updataLeftListener != null){
					// Only the step from 0 to 1 is reported, with flag 1.
					if("1".equals(str_count)){
						updataLeftListener.updataLeftNum(str_count,1);
					}
				}
				MainApplication.getApplication().addProdutInOrder(detailFoodList.get(p), true);
				initBtnSelectconfirm();
			}
		});
		return convertView;
	}

	private void setTxtNum(TextView txt_number, ProductL productL) {
		int num = 0;   //点菜数量
		if(productL != null ){ 
			num = MainApplication.getApplication().getOrderProductNum(productL);
		}
		if(txt_number != null){
			txt_number.setText(num + "");
		}
	}
	
	/**
	 * Shows the confirm button only when MainApplication.plist exists and holds at least one
	 * entry; otherwise it is hidden.
	 */
	private void initBtnSelectconfirm() {
		btn_selectconfirm.setVisibility(View.VISIBLE);
		if (MainApplication.getApplication().plist != null) {
			if (MainApplication.getApplication().plist.size() > 0) {
				btn_selectconfirm.setVisibility(View.VISIBLE);
			} else {
				btn_selectconfirm.setVisibility(View.GONE);
			}
		} else {
			btn_selectconfirm.setVisibility(View.GONE);
		}

	}
	
	class ViewHolder {
		ImageView image_jianhao;
		TextView  txt_number;   //商品选择数量
		TextView  txt_name;
		TextView	 txt_price;  //金额
		RelativeLayout	layout_jian;
		RelativeLayout  layout_number;
		ImageView img_jia;
		int position;
		
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Moves the bottom count and total (to the cent) by one unit of the dish.
	 */
	public void updataTotal(ProductL productL, boolean isAdd) {
		number += isAdd ? 1 : -1;
		// Worked example: total 12.5 and price "3.3" give round(15.8*100)/100.0 = 15.8 on add and
		// 9.2 on remove; a price string that isn't a number throws NumberFormatException.
		totalPrice = Math.round((totalPrice + (isAdd ? 1 : -1) * Double.parseDouble(productL.getSellPrice()))*100)/100.0;
		txt_count.setText(number + "");
		txt_price.setText(totalPrice + "");
	}

	/**
	 * Returns 0 for any position no click has touched.
	 */
	public int getNum(int position){
		int num=0;
		if(map.containsKey(position)){
			num=map.get(position);
		}
		return num;
	}
	
	/**
	 * Implemented by the caller to track the selected category's count; calls come only at the 0/1
	 * boundary.
	 */
	public interface UpdataLeftListener{
		/*
		 * flag: 1:添加商品 0:减少商品；
		 * */
		public void updataLeftNum(String str_count,int flag);
	}

}
