/*
 * Logs a user in with a phone number and a code. The code button asks the server to send a code;
 * the login button sends the phone, the code and the push registration ID. Success stores the
 * account in yShared, broadcasts two login actions and finishes. The shared counter sec ties these
 * together: it stays at 60 while idle and counts down in codeHander after a code is sent. The text
 * watcher enables the code button only when the phone field has 11 characters and sec is back at
 * 60. validphone and validcode check input before any request.
 */
package com.ralvavo.flowbox;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dialog.DialogHelper;
import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.network.Http_BoxUser;
import com.ralvavo.network.ResponseHttpStatusHandler;
import com.ralvavo.utils.yShared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragmentActivity extends BaseFragmentActivity
{
	/** 基本常量**/
	protected static final String TAG = "LoginFragmentActivity";
	
	/** 基本控件**/
	private EditText etName,etPwd;
	private Button btnCode,btnLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		
		//日志标记
		setTag(TAG);
		
		//标题栏
		TitleBar titleBar = (TitleBar)findViewById(R.id.telephone_box_titlebar);
		titleBar.setTitleBarAsBackStyle(0);
		titleBar.setTitle(R.string.login);
		titleBar.setBackBtnOnClickListener(backBtnOnClickListener);
		
		etName = (EditText)findViewById(R.id.et_name);
		etPwd = (EditText)findViewById(R.id.et_pwd);
		btnCode = (Button)findViewById(R.id.btn_code);
		btnLogin = (Button)findViewById(R.id.btn_login);
		
		btnCode.setOnClickListener(mOnClickListener);
		btnLogin.setOnClickListener(mOnClickListener);
		
		//输入框focus时
		etName.setOnFocusChangeListener(mFoucusChangeListener);
		etPwd.setOnFocusChangeListener(mFoucusChangeListener);
		
		
		EditChangedListener inputChangeListener = new EditChangedListener();
		etName.addTextChangedListener(inputChangeListener);
		etPwd.addTextChangedListener(inputChangeListener);
		
		// A phone saved by an earlier login is prefilled, focus moves to the code field, and the
		// code button is enabled regardless of the watcher's length check.
		String phone = yShared.getString("tel");
		if (!TextUtils.isEmpty(phone)) 
		{
			etName.setText(phone);
			etPwd.requestFocus();
			btnCode.setEnabled(true);
		}
	}
	
	
	private View.OnFocusChangeListener mFoucusChangeListener = new View.OnFocusChangeListener() {
		
		@TargetApi(16)
		public void onFocusChange(View v, boolean hasFocus) {
			EditText input = (EditText)v;
			// Below API 16 setBackground is unavailable, so focus changes leave the background as
			// it is.
			if (Build.VERSION.SDK_INT >= 16) {
				if (hasFocus) {
					input.setBackground(getResources().getDrawable(R.anim.login_input_focus));
				}else {
					input.setBackground(getResources().getDrawable(R.anim.login_input));
				}
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View view) 
		{
			switch (view.getId()) 
			{
				case R.id.btn_code:
				{
					getcode();
					break;
				}
				case R.id.btn_login:
				{
					regist();
					break;
				}
					
				default:
					break;
			}
		}
	};
	
	
	private void getcode() 
	{
		final String tel = etName.getText().toString();
		// Nothing is sent unless validphone passes; it shows its own prompt on failure.
		if (validphone(tel)) 
		{
			Http_BoxUser boxUser = new Http_BoxUser(this, new ResponseHttpStatusHandler() {
				
				@Override
				public void onStart_For_Http() 
				{
					ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
					scrollView.fullScroll(View.FOCUS_DOWN);
					// Message -1 disables the code button while the request is in flight. Focus
					// then moves to the code field after the form scrolls to the bottom.
					codeHander.sendEmptyMessage(-1);
					etPwd.setFocusable(true);
					etPwd.requestFocus();
				}
				
				@Override
				public void onSuccess_For_Http(String json) 
				{
					try 
					{
						JSONObject result = new JSONObject(json);
						// A result of 0 starts the countdown. Any other result shows the server's
						// "data" text, and JSON that cannot be parsed shows the network error.
						if (result.getInt("result") == 0) 
						{
							codeHander.sendEmptyMessage(1);
						}else 
						{
							Toast.makeText(LoginFragmentActivity.this, result.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(LoginFragmentActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure_For_Http(String content) 
				{
					Toast.makeText(LoginFragmentActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			});
			boxUser.getcode(tel);			
		}
	}
	
	/** 验证手机号码**/
	private boolean isPhone(String mp) {
		// The pattern is anchored, so find() must match the whole string: a leading 1, a second
		// digit from the listed groups with a matching third digit, then eight more digits, 11 in
		// all. For example, 13800000000 passes and 12800000000 fails.
		String regExp = "^((13[0-9])|(14[5,7])|(15[0-9])|(17[1-9])|(18[0-9]))[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);   
		Matcher m = p.matcher(mp);     
		return m.find();	
	}
	private boolean validphone(String tel){
		boolean bl = false;
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
		}else if(!isPhone(tel)){
			Toast.makeText(this, "\u624b\u673a\u53f7\u7801\u9519\u8bef", Toast.LENGTH_SHORT).show();
		}else {
			bl = true;
		}
		return bl;
	}
	private boolean validcode(String code){
		boolean bl = false;
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show();
		}else if(code.length()<4){
			Toast.makeText(this, "\u9a8c\u8bc1\u7801\u65e0\u6548", Toast.LENGTH_SHORT).show();
		}else {
			bl = true;
		}
		return bl;
	}
	
	private void regist() {
		final String tel = etName.getText().toString();
		String code = etPwd.getText().toString();
		
		if (validphone(tel) && validcode(code)) {
			
			Http_BoxUser boxUser = new Http_BoxUser(this, new ResponseHttpStatusHandler() {
				
				@Override
				public void onStart_For_Http() 
				{
					DialogHelper.showHttpLoadingDialog(LoginFragmentActivity.this, "\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u540e\u2026");
				}
				
				@Override
				public void onSuccess_For_Http(String json) 
				{
					try 
					{
						// Runs on every successful HTTP response, before the result code is
						// checked.
						Preferences.setShowLoginRedCircle(LoginFragmentActivity.this, false);
						
						DialogHelper.dismissHttpLoadingDialog();
						JSONObject result = new JSONObject(json);
						if (result.getInt("result") == 0) 
						{							
							JSONObject usr = result.getJSONObject("data");
							yShared.set("uid", usr.getInt("uid"));
							yShared.set("tel", tel);
							yShared.set("psw", usr.getString("psw"));
							
							Intent intent = new Intent(MainActivity.ACTION_USER_LOGIN_SUCCESS);

							// The optional alert object travels as a JSON string extra on the
							// first broadcast only.
							if (result.has("alert")){
								intent.putExtra("alert", result.getJSONObject("alert").toString());
							}
							sendBroadcast(intent);
							
							Intent intent2 = new Intent(MainActivity.ACTION_USER_LOGIN_SUCCESS2);
							sendBroadcast(intent2);
							
							/**设置极光别名**/
							JPushInterface.setAlias(LoginFragmentActivity.this, tel, null);
							finish();						
						}else {
							Toast.makeText(LoginFragmentActivity.this, result.getString("data"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(LoginFragmentActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure_For_Http(String content) 
				{
					Toast.makeText(LoginFragmentActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFinish_For_Http() 
				{
					// Dismisses the dialog here as well as in onSuccess_For_Http.
					DialogHelper.dismissHttpLoadingDialog();
				}
			});
			String regID = Preferences.getRegistrationID(this);
			boxUser.regist(tel, code, regID);			
		}				
	}
	
	class EditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The code button needs an 11-character phone and an idle countdown (sec at 60). The
			// login button needs an 11-character phone and at least two code characters.
			if (etName.getText().length() == 11 && sec == 60 ) {
				btnCode.setEnabled(true);
			}else {
				btnCode.setEnabled(false);
			}
			if (etName.getText().length() == 11 && etPwd.getText().length()>1) {
				btnLogin.setEnabled(true);
			}else {
				btnLogin.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
	int sec = 60;
	private Handler codeHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick shows sec, decrements it and reschedules itself one second later, so
				// 60, 59, ... 1 are shown. When sec reaches 0, the button is re-enabled and
				// relabelled, and sec is reset to 60 for the next request.
				if (sec>0) {
					btnCode.setText("("+(sec--) + ")\u91cd\u65b0\u83b7\u53d6");
					Message message = new Message();
					message.what = 1;
					sendMessageDelayed(message, 1000);
				}else {
					btnCode.setEnabled(true);
					btnCode.setPressed(false);
					btnCode.setText("\u91cd\u65b0\u83b7\u53d6");
					sec = 60;
				}
				break;
			case -1:
				// Sent from onStart_For_Http to lock the button before the server replies.
				btnCode.setEnabled(false);
				btnCode.setPressed(true);
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so the handler stops posting to a destroyed activity's
		// views.
		codeHander.removeCallbacksAndMessages(null);
	}
}
