/*
 * List adapter for saved push messages. Each row holds the raw push JSON, which is parsed with
 * ParseJson on every getView call. Rows with a title and content show both. Anything that does not
 * parse, or has no content, shows the stored string as it is.
 */
package com.ralvavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvavo.datacenter.ParseJson;
import com.ralvavo.datacenter.bean.PushData;
import com.ralvavo.datacenter.bean.PushRecordData;
import com.ralvavo.flowbox.R;

import java.util.List;

/**
 * 消息记录列表的adapter：每条记录保存的是推送(PushData)的json，显示标题和内容
 *
 */
public class PushRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PushRecordData> mListData;

	public PushRecordAdapter(Context context, List<PushRecordData> listData) {
		mInflater = LayoutInflater.from(context);
		mListData = listData;
	}

	/**
	 * Only swaps the list; the caller has to call notifyDataSetChanged so the list redraws.
	 */
	public void setListData(List<PushRecordData> listData) {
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
		// Uses the record's own id, not its position, as the row id.
		return mListData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are recycled: a view is inflated only when none is passed in, and its holder
		// is kept in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.push_record_item, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.push_record_title_tv);
			holder.tvContent = (TextView) convertView.findViewById(R.id.push_record_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String content = mListData.get(position).getContent();
		PushData pushData = ParseJson.ParsePushData(content);
		// A push is shown with its fields only when it parsed and has non-null content. A null
		// parse result or null content falls through to the raw string.
		if (pushData != null && pushData.getContent() != null) {
			holder.tvTitle.setText(pushData.getTitle());
			// Visibility is set on every bind, because a recycled row may have had its title
			// hidden by an earlier item. A null or "" title is hidden.
			holder.tvTitle.setVisibility(pushData.getTitle() == null || pushData.getTitle().equals("") ? View.GONE : View.VISIBLE);
			holder.tvContent.setText(pushData.getContent());
		} else {
			// 不是推送的json，直接显示保存的内容
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvContent.setText(content);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
	}
}
