/*
 * Online customer-service chat built on the feedback SDK's default conversation. The conversation
 * is the single source of truth: user replies, developer replies from a launching notification and
 * developer replies from a broadcast are all added to it and synced. Every change then flows
 * through mSyncListener into refreshReplyList, which copies the conversation's replies into
 * mReplyList for ReplyAdapter and scrolls to the newest. The broadcast receiver is only registered
 * between onResume and onPause, so replies arrive live only while the screen is in front.
 */
package com.ralvavo.flowbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.ralvavo.common.titlebar.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 在线客服：显示友盟反馈的默认会话，发送用户的回复，客服的回复通过推送(广播_action_receiver_dev_reply)到达
 *
 */
public class FeedbackFragmentActivity extends BaseFragmentActivity {

	private static final String LOG_TAG = "FeedbackFragmentActivity";

	/** 客服回复的广播，MyPushIntentService在本页面在最上面时发送 */
	public static final String ACTION_RECEIVER_DEV_REPLY = "_action_receiver_dev_reply";

	/**
	 * Created in onCreate and used by every handler afterwards; all reply changes go through it.
	 */
	private Conversation mConversation;
	/**
	 * A copy of the conversation's reply list that the adapter reads; it is rebuilt in place on
	 * each refresh.
	 */
	private List<Reply> mReplyList = new ArrayList<Reply>();
	private ReplyAdapter mReplyAdapter;
	private ListView mListView;
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		// Because this runs after super.onCreate, the "onCreate" log line still uses the default
		// simple class name.
		setTag(LOG_TAG);

		TitleBar titleBar = (TitleBar) findViewById(R.id.telephone_box_titlebar);
		titleBar.setTitleBarAsBackStyle(0);
		titleBar.setTitle("在线客服");
		titleBar.setBackBtnOnClickListener(backBtnOnClickListener);

		mListView = (ListView) findViewById(R.id.feedback_listview);
		etContent = (EditText) findViewById(R.id.feedback_content_et);
		Button btnSend = (Button) findViewById(R.id.feedback_send_btn);
		btnSend.setOnClickListener(sendBtnOnClickListener);

		mReplyAdapter = new ReplyAdapter();
		mListView.setAdapter(mReplyAdapter);

		FeedbackAgent agent = new FeedbackAgent(this);
		mConversation = agent.getDefaultConversation();

		// 从客服回复的通知打开：msg是推送的json，content是客服的回复
		String msg = getIntent().getStringExtra("msg");
		// The reply is added only on a fresh launch, so a recreated Activity does not add the same
		// reply twice. Malformed JSON or a missing content key is only printed and the screen
		// still opens.
		if (savedInstanceState == null && !TextUtils.isEmpty(msg)) {
			try {
				String content = new JSONObject(msg).getString("content");
				mConversation.addDevReply(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Shows the locally stored replies at once; sync then refreshes again through
		// mSyncListener when the server answers.
		refreshReplyList();
		mConversation.sync(mSyncListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is paired with the unregister in onPause. Registering here means a reply
		// broadcast is only handled while this screen is visible.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RECEIVER_DEV_REPLY);
		registerReceiver(devReplyReceiver, filter);
		// Rebuilds the list on return, since the conversation may have changed while the screen
		// was paused.
		refreshReplyList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(devReplyReceiver);
	}

	/**
	 * 客服的回复
	 */
	private BroadcastReceiver devReplyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Empty or missing content is ignored. A valid reply is added to the conversation and
			// synced, and the list refreshes from the listener.
			if (ACTION_RECEIVER_DEV_REPLY.equals(intent.getAction())) {
				String content = intent.getStringExtra("content");
				if (!TextUtils.isEmpty(content)) {
					mConversation.addDevReply(content);
					mConversation.sync(mSyncListener);
				}
			}
		}
	};

	/**
	 * Both callbacks ignore their arguments and re-read the whole conversation, so the list
	 * matches it after any sync.
	 */
	private SyncListener mSyncListener = new SyncListener() {
		@Override
		public void onReceiveDevReply(List<Reply> replies) {
			refreshReplyList();
		}

		@Override
		public void onSendUserReply(List<Reply> replies) {
			refreshReplyList();
		}
	};

	/**
	 * 发送按钮：空的内容不发送
	 */
	private View.OnClickListener sendBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Input is trimmed, so whitespace-only text is treated as empty and not sent.
			String content = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				return;
			}
			// The field is cleared before the reply is added and synced; the new reply shows up
			// when the sync listener refreshes the list.
			etContent.getEditableText().clear();
			mConversation.addUserReply(content);
			mConversation.sync(mSyncListener);
		}
	};

	private void refreshReplyList() {
		// Clearing and refilling the same list object keeps the adapter bound to it. Scrolling to
		// the last row shows the newest reply, and an empty list skips the scroll.
		mReplyList.clear();
		mReplyList.addAll(mConversation.getReplyList());
		mReplyAdapter.notifyDataSetChanged();
		if (mReplyList.size() > 0) {
			mListView.setSelection(mReplyList.size() - 1);
		}
	}

	/**
	 * 会话列表：用户的回复靠右，客服的回复靠左
	 */
	private class ReplyAdapter extends BaseAdapter {
		/**
		 * One formatter per adapter, used only on the UI thread; a reply created on 4 March at
		 * 05:06 shows as "03-04 05:06".
		 */
		private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return mReplyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mReplyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			TextView tvName;
			TextView tvContent;
			// Rows are built in code. The name view must be child 0 and the content view child 1,
			// because recycled rows are read back by those indexes.
			if (convertView == null) {
				Context context = FeedbackFragmentActivity.this;
				// 8 dp converted to pixels: at density 2.0 this is 16 px of padding.
				int padding = (int) (8 * getResources().getDisplayMetrics().density);
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(padding, padding, padding, padding);
				tvName = new TextView(context);
				tvName.setTextSize(12);
				tvName.setTextColor(Color.GRAY);
				tvContent = new TextView(context);
				tvContent.setTextSize(16);
				tvContent.setTextColor(Color.BLACK);
				tvContent.setPadding(padding, padding, padding, padding);
				row.addView(tvName);
				row.addView(tvContent);
			} else {
				row = (LinearLayout) convertView;
				tvName = (TextView) row.getChildAt(0);
				tvContent = (TextView) row.getChildAt(1);
			}

			Reply reply = mReplyList.get(position);
			// created_at is treated as epoch milliseconds.
			String time = mFormat.format(new Date(reply.created_at));
			// Replies whose type is the developer type sit on the left with a white bubble; every
			// other type is treated as the user's and sits on the right with a green bubble.
			if (Reply.TYPE_DEV_REPLY.equals(reply.type)) {
				row.setGravity(Gravity.LEFT);
				tvName.setText("客服  " + time);
				tvContent.setBackgroundColor(Color.WHITE);
			} else {
				row.setGravity(Gravity.RIGHT);
				tvName.setText("我  " + time);
				tvContent.setBackgroundColor(0xFFB5E46E);
			}
			tvContent.setText(reply.content);
			return row;
		}
	}
}
