/*
 * Each time the screen comes to the front, it rebuilds the list from a JSON string kept in
 * preferences, so it always shows the latest stored records. onCreate only sets up the title bar
 * and finds the four views that share the screen: loading, error, empty-state and list. onResume
 * hides all but loading, parses the stored JSON into RecordData items, and ends with either the
 * list or the empty-state view visible. The error view is looked up but stays hidden on every
 * path.
 */
package com.ralvavo.flowbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralvavo.adapter.RecordAdapter;
import com.ralvavo.common.jswebview.TelephoneBoxHttpError;
import com.ralvavo.common.jswebview.TelephoneBoxHttpLoading;
import com.ralvavo.common.jswebview.TelephoneBoxNoDataView;
import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.datacenter.ParseJson;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.datacenter.bean.RecordData;

import java.util.List;

public class RecordActivity extends BaseActivity {
    private static final String LOG_TAG = "RecordActivity";

    private TelephoneBoxHttpError mHttpErrorUI;
    private TelephoneBoxHttpLoading mHttpLoadingUI;
    private TelephoneBoxNoDataView mNoDataViewUI;
    private ListView mListView;
    private RecordAdapter mRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_list);
        this.setTag(LOG_TAG);
        TitleBar titleBar = (TitleBar) findViewById(R.id.telephone_box_titlebar);
        titleBar.setTitleBarAsBackStyle(0);
        titleBar.setTitle(R.string.record_title);
        // The listener is a field initializer, so it already exists when onCreate passes it here;
        // tapping back only finishes this activity.
        titleBar.setBackBtnOnClickListener(backBtnOnClickListener);

        mNoDataViewUI = (TelephoneBoxNoDataView) findViewById(R.id.telephone_box_no_data_view);
        mHttpLoadingUI = (TelephoneBoxHttpLoading) findViewById(R.id.telephone_box_http_loading);
        mHttpErrorUI = (TelephoneBoxHttpError) findViewById(R.id.telephone_box_http_error);
        mListView = (ListView) findViewById(R.id.telephone_box_listview);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Start each resume from the loading state, so views left visible by the previous pass
        // don't linger alongside the new result.
        mHttpErrorUI.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mHttpLoadingUI.setVisibility(View.VISIBLE);
        mNoDataViewUI.setVisibility(View.GONE);

        String recordJson = Preferences.getRecordDataJson(this);
        // An empty stored string means no records were ever saved: show the empty-state view
        // without parsing, and keep its default text.
        if(recordJson.equals("")){
            mHttpErrorUI.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mHttpLoadingUI.setVisibility(View.GONE);
            mNoDataViewUI.setVisibility(View.VISIBLE);
        }else{
            List<RecordData> listData = ParseJson.ParseRecordData(recordJson);
            mHttpErrorUI.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mHttpLoadingUI.setVisibility(View.GONE);
            mNoDataViewUI.setVisibility(View.GONE);
            // The adapter is created once, on the first resume that has data. Later resumes swap
            // the new list into the same adapter, so the ListView keeps a single adapter across
            // resumes.
            if(mRecordAdapter == null){
                mRecordAdapter =  new RecordAdapter(this, listData);
                mListView.setAdapter(mRecordAdapter);

            }else{
                mRecordAdapter.setListData(listData);
                mRecordAdapter.notifyDataSetChanged();
            }

            // The adapter's count, not the raw string, picks the outcome. A stored but empty array
            // ends in the empty-state view with the data_empty text, while a string that parses to
            // two items shows the list.
            if(mRecordAdapter.getCount() == 0){
                mNoDataViewUI.setVisibility(View.VISIBLE);
                mNoDataViewUI.setText(getResources().getString(R.string.data_empty));
            }else{
                mListView.setVisibility(View.VISIBLE);
                mRecordAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private View.OnClickListener backBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RecordActivity.this.finish();
        }

    };


}
