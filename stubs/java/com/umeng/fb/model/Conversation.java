/*
 * Replacement for the Umeng feedback SDK's Conversation. With no customer-service server, the
 * replies are kept on the device (SharedPreferences, as JSON), so every FeedbackAgent sees the
 * same conversation. sync() hands on what is new since the last sync: the user's replies (sent)
 * and the developer's replies that came in (addDevReply, e.g. from a push).
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private static final String PREFS = "umeng_fb_stand_in";
	private static final String KEY = "default_conversation";

	private final SharedPreferences mPrefs;

	private Conversation(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static Conversation getDefault(Context context) {
		return new Conversation(context);
	}

	public synchronized List<Reply> getReplyList() {
		List<Reply> list = new ArrayList<Reply>();
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new Reply(o.getString("content"), o.getString("type"),
						o.getLong("created_at"), o.getString("status")));
			}
		} catch (JSONException e) {
			android.util.Log.e("Conversation", "stored conversation unreadable: " + e.getMessage());
		}
		return list;
	}

	public void addUserReply(String content) {
		add(content, Reply.TYPE_USER_REPLY);
	}

	/** A developer (customer-service) reply that reached the device. */
	public void addDevReply(String content) {
		add(content, Reply.TYPE_DEV_REPLY);
	}

	private synchronized void add(String content, String type) {
		List<Reply> list = getReplyList();
		list.add(new Reply(content, type, System.currentTimeMillis(), Reply.STATUS_NEW));
		save(list);
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		List<Reply> received = new ArrayList<Reply>();
		synchronized (this) {
			List<Reply> list = getReplyList();
			for (Reply r : list) {
				if (Reply.STATUS_NEW.equals(r.status)) {
					r.status = Reply.STATUS_SYNCED;
					(Reply.TYPE_USER_REPLY.equals(r.type) ? sent : received).add(r);
				}
			}
			save(list);
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(received);
		}
	}

	private void save(List<Reply> list) {
		JSONArray array = new JSONArray();
		try {
			for (Reply r : list) {
				array.put(new JSONObject().put("content", r.content).put("type", r.type)
						.put("created_at", r.created_at).put("status", r.status));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mPrefs.edit().putString(KEY, array.toString()).commit();
	}
}
