/*
 * Lists ProductTG offers, each with its sell price struck through, its discount price, and its
 * voucher text. Rows reuse views through a ViewHolder kept in the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android_rentatia.R;
import com.example.javabean.ProductTG;

import java.util.List;

public class ProductTgAdapter extends BaseAdapter {

	private List<ProductTG> list;
	private Context context;
	private LayoutInflater layoutInflater;
	ViewHolder holder ;

	public ProductTgAdapter(List<ProductTG> list, Context context) {
		this.list = list;
		this.context = context;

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
		// The inflater is fetched from the system service only when a view must be created.
		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.product_item, null);
			holder = new ViewHolder();
			holder.txtoldprice = (TextView) convertView.findViewById(R.id.txtoldprice);
			holder.txtnewprice = (TextView)convertView.findViewById(R.id.txtnewprice);
			holder.txt_vouchr=(TextView) convertView.findViewById(R.id.txt_vouchr);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.txtoldprice.setText("￥"+list.get(position).getSellPrice());
		holder.txtnewprice.setText("￥"+list.get(position).getDiscountPrice());
		
		// A voucher longer than 8 characters is cut to 8 plus "…"; for example 10 characters show
		// as 8 and the ellipsis.
		if(list.get(position).getVoucher().length()>8){
			holder.txt_vouchr.setText(list.get(position).getVoucher().substring(0,8)+"…");
		}else{
			holder.txt_vouchr.setText(list.get(position).getVoucher());
		}
		
		// The strike-through is set on every bind; setFlags replaces the paint's flags with
		// exactly strike-through and anti-alias.
		holder.txtoldprice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 价格中间加横线
		return convertView;
	}

	class ViewHolder{
		TextView txtoldprice;
		TextView txtnewprice;
		TextView txt_vouchr;

	}

}
