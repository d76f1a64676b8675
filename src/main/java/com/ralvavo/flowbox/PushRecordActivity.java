/*
 * Lists the push messages stored in a local database and shows a no-data view when there are none.
 * onCreate sets up the title bar, whose back button finishes the screen, and finds the four views.
 * Each onResume queries the database again and refreshes the list, then leaves only the list or
 * the no-data view visible.
 */
package com.ralvavo.flowbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralvavo.adapter.PushRecordAdapter;
import com.ralvavo.common.jswebview.TelephoneBoxHttpError;
import com.ralvavo.common.jswebview.TelephoneBoxHttpLoading;
import com.ralvavo.common.jswebview.TelephoneBoxNoDataView;
import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.datacenter.bean.PushRecordData;
import com.ralvavo.utils.JPushContentHelper;

import java.util.List;

/**
 * 消息记录
 * 
 */
public class PushRecordActivity extends BaseActivity {
	private static final String LOG_TAG = "RecordActivity";

	// 用于显示无数据提示
	private TelephoneBoxNoDataView mNoDataViewUI;
	// 用于显示 http 访问加载时提示
	private TelephoneBoxHttpLoading mHttpLoadingUI;
	// 用于显示 http 访问出错时提示
	private TelephoneBoxHttpError mHttpErrorUI;
	// 用于显示消息记录列表
	private ListView mListView;
	// 消息记录列表对应的adapter
	private PushRecordAdapter mRecordAdapter;

	private View.OnClickListener backBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PushRecordActivity.this.finish();
		}

	};

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		setTag("PushRecordActivity");
		TitleBar titleBar = (TitleBar) findViewById(R.id.telephone_box_titlebar);
		titleBar.setTitleBarAsBackStyle(0);
		titleBar.setTitle(R.string.record_title);
		titleBar.setBackBtnOnClickListener(backBtnOnClickListener);
		mNoDataViewUI = (TelephoneBoxNoDataView) findViewById(R.id.telephone_box_no_data_view);
		mHttpLoadingUI = (TelephoneBoxHttpLoading) findViewById(R.id.telephone_box_http_loading);
		mHttpErrorUI = (TelephoneBoxHttpError) findViewById(R.id.telephone_box_http_error);
		mListView = (ListView) findViewById(R.id.telephone_box_listview);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mHttpErrorUI.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		// The loading view is raised before the query; the query runs inline on this thread, and
		// all four views are hidden again once it returns.
		mHttpLoadingUI.setVisibility(View.VISIBLE);
		mNoDataViewUI.setVisibility(View.GONE);


		JPushContentHelper.JPushContentDatabase jpcDatabase = JPushContentHelper.jpcDbInstance(this);

		List<PushRecordData> listData = jpcDatabase.query();
		mHttpErrorUI.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mHttpLoadingUI.setVisibility(View.GONE);
		mNoDataViewUI.setVisibility(View.GONE);
		// The adapter is made on the first resume; later resumes hand it the new query result.
		if (mRecordAdapter == null) {
			mRecordAdapter = new PushRecordAdapter(this, listData);
			mListView.setAdapter(mRecordAdapter);
		} else {
			mRecordAdapter.setListData(listData);
			mRecordAdapter.notifyDataSetChanged();
		}

		// An empty result shows the no-data view with the data_empty text; otherwise only the list
		// is shown.
		if (mRecordAdapter.getCount() == 0) {
			mNoDataViewUI.setVisibility(View.VISIBLE);
			mNoDataViewUI.setText(getResources().getString(R.string.data_empty));
		} else {
			mListView.setVisibility(View.VISIBLE);
			mRecordAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
