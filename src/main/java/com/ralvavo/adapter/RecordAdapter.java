/*
 * List adapter for purchase records. It shows name, price, order number and time, and reuses row
 * views through a holder kept in each view's tag.
 */
package com.ralvavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvavo.datacenter.bean.RecordData;
import com.ralvavo.flowbox.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 购买记录列表的adapter：显示商品名称、价格、订单号和购买时间
 *
 */
public class RecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RecordData> mListData;
	private DecimalFormat mPriceFormat = new DecimalFormat("0.00");

	public RecordAdapter(Context context, List<RecordData> listData) {
		mInflater = LayoutInflater.from(context);
		mListData = listData;
	}

	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged for the change
	 * to show.
	 */
	public void setListData(List<RecordData> listData) {
		mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Records carry no id here, so the position stands in as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in. Otherwise the holder
		// stored in its tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.record_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.record_name_tv);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.record_price_tv);
			holder.tvOrderId = (TextView) convertView.findViewById(R.id.record_orderid_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.record_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecordData recordData = mListData.get(position);
		holder.tvName.setText(recordData.getName());
		// The price is formatted with "0.00", so 5 shows as ￥5.00 and 12.345 shows with two
		// decimals.
		holder.tvPrice.setText("￥" + mPriceFormat.format(recordData.getPrice()));
		// A null order id shows the label with nothing after it, rather than the text "null".
		holder.tvOrderId.setText("订单号：" + (recordData.getOrderId() == null ? "" : recordData.getOrderId()));
		holder.tvTime.setText(recordData.getTime());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvPrice;
		TextView tvOrderId;
		TextView tvTime;
	}
}
