/*
 * A custom title bar that inflates a layout with a back button, a menu icon, a right-hand button,
 * contact and cash-help buttons, and a three-tab radio group. Screens choose a look through the
 * setTitleBarAs… methods, each of which sets visibility on the same five views. The two "more"
 * styles also turn the right button into a text button that opens one of two popup menus. Only the
 * two-argument constructor inflates and wires the views, and it ends in the common style with the
 * tabs shown. As an Observer, it refreshes the menu icon's red-dot background whenever the
 * observed object notifies.
 */
package com.ralvavo.common.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvavo.datacenter.Preferences;
import com.ralvavo.flowbox.R;
import com.ralvavo.utils.yShared;

import java.util.Observable;
import java.util.Observer;

public class TitleBar extends LinearLayout implements Observer {
	/**
	 * Looked up once after inflation; screens reach them through the getters, setters and listener
	 * methods below.
	 */
	private Button btnBack, btnCashHelp, btnPayFee, btnContact;
	private ImageView imageIcon;
	private RadioGroup topTabWrap; //绑定顶部Layout中的Tab选中事件
	/**
	 * Chosen from the saved isp_select value: 2 selects the first tab, 1 the second, and anything
	 * else the third.
	 */
	private RadioButton topTab1, topTab2, topTab3; //顶部Layout中的Tab
	/**
	 * 绑定顶部Layout中的Tab选中事件
	 * @return
	 */
	public RadioGroup getTopTabWrap() {
		return topTabWrap;
	}

	/**
	 * Filled once during construction; items are never removed afterwards.
	 */
	private Menu menu, menu2;
	/**
	 * Both popups anchor to the right-hand button's view id and differ only in their items.
	 */
	private PopupMenu popupMenu, flowVolumePopupMenu; //Popupmenu item
	
	// 标题栏更多菜单
	public PopupMenu getFlowVolumePopupMenu() {
		return flowVolumePopupMenu;
	}

	// 标题栏右侧菜单
	public PopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * 获取标题栏右侧按钮
	 * 
	 * @return
	 */
	public Button getBtnPayFee() {
		return btnPayFee;
	}

	/**
	 * Replaces only this field. The view in the layout and the popups anchored to it stay as they
	 * were.
	 */
	public void setBtnPayFee(Button btnPayFee) {
		this.btnPayFee = btnPayFee;
	}

	/**
	 * Only calls super. The layout is not inflated and no view field is set, so the other methods
	 * need an instance made with the two-argument constructor.
	 */
	public TitleBar(Context context) {
		super(context);
	}

	// 标题栏右侧添加菜单按钮
	private void initPopupMenu(Context context) {
		// The anchor is found by id inside this bar, so this must run after the layout is
		// inflated.
		View btnMore = findViewById(R.id.ebaotong_titlebar_payfee_btn);
		popupMenu = new PopupMenu(context, btnMore);
		menu = popupMenu.getMenu();
		// Items get ids Menu.FIRST to FIRST+2 and orders 0 to 2; a click listener set through
		// getPopupMenu() tells them apart by these ids.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "我要出售"); // 我要出售
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "出售中"); // 出售中
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "下架"); // 我的下架
	}

	// 标题栏右侧添加菜单按钮
	public void showPopupMenu() {
		popupMenu.show();
	}

	// 标题栏添加更多菜单按钮
	private void initFlowVolumePopupMenu(Context context) {
		View btnMore = findViewById(R.id.ebaotong_titlebar_payfee_btn);
		flowVolumePopupMenu = new PopupMenu(context, btnMore);
		menu2 = flowVolumePopupMenu.getMenu();
		// The first three ids match those of the other popup, plus FIRST+3, so a listener must
		// know which popup it is attached to.
		menu2.add(Menu.NONE, Menu.FIRST, Menu.NONE, "批量出售"); // 批量出售
		menu2.add(Menu.NONE, Menu.FIRST + 1, 1, "出售中"); // 出售中
		menu2.add(Menu.NONE, Menu.FIRST + 2, 2, "下架"); // 我的下架
		menu2.add(Menu.NONE, Menu.FIRST + 3, 3, "历史优惠券"); // 历史优惠券
	}

	// 标题栏添加更多菜单按钮
	public void showFlowVolumePopupMenu() {
		flowVolumePopupMenu.show();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Reads the stored flag again and ignores data, so any notification refreshes the icon to
		// the current state.
		boolean isShowMenuRedCircle = Preferences.isShowMenuRedCircle(getContext());
		if (isShowMenuRedCircle) {
			imageIcon.setBackgroundResource(R.drawable.menu_btn_red_selector);
		} else {
			imageIcon.setBackgroundResource(R.drawable.menu_btn_selector);
		}
	}
	

	
	/**
	 * Order matters. Views are looked up right after inflation, initTab picks the saved tab, the
	 * popups are built against the inflated anchor, and setTitlebarAsCommonStyle runs last because
	 * it touches every view field.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.titlebar, this);
		btnBack = (Button) findViewById(R.id.ebaotong_titlebar_back_btn);
		imageIcon = (ImageView) findViewById(R.id.ebaotong_titlebar_icon_imageview);
		btnPayFee = (Button) findViewById(R.id.ebaotong_titlebar_payfee_btn);
		btnContact = (Button) findViewById(R.id.ebaotong_titlebar_contact_btn);
		btnCashHelp = (Button) findViewById(R.id.ebaotong_titlebar_cashhelp_btn);
		initTab();
		
		initPopupMenu(context);// 标题栏右侧添加菜单按钮
		initFlowVolumePopupMenu(context);// 标题栏添加更多菜单按钮
		setTitlebarAsCommonStyle();
	}
	
	/**
	 * 初始化Top中的Tab，选中已保存的运营商Tab；
	 * 没有保存值时默认为2并保存；
	 */
	private void initTab() {
		// 初始化将顶部的View先进行赋值
		topTabWrap = (RadioGroup) findViewById(R.id.top_tab);
		topTab1 = (RadioButton) findViewById(R.id.top_tab1);
		topTab2 = (RadioButton) findViewById(R.id.top_tab2);
		topTab3 = (RadioButton) findViewById(R.id.top_tab3);
		// A 0 here means no saved value. It becomes 2 and is written back, so the first tab is
		// chosen now and later reads return 2.
		int ispSelct=yShared.getInt("isp_select");
		if (ispSelct == 0) {
			ispSelct = 2;
			yShared.set("isp_select", ispSelct);
		}
		if (ispSelct == 2) {
			// performClick checks the tab in the RadioGroup. During construction no listener has
			// been set yet, so only the checked state changes.
			topTab1.setTextAppearance(getContext(), R.style.top_tab_select);
			topTab1.setSelected(true);
			topTab1.performClick();
		} else if (ispSelct == 1) {
			topTab2.setTextAppearance(getContext(), R.style.top_tab_select);
			topTab2.setSelected(true);
			topTab2.performClick();
		} else{
			topTab3.setTextAppearance(getContext(), R.style.top_tab_select);
			topTab3.setSelected(true);
			topTab3.performClick();
		} 
	}

	/**
	 * Skips the call when the title view is not found.
	 */
	public void setTitle(int resid) {
		TextView tv = (TextView) findViewById(R.id.ebaotong_titlebar_title_textview);
		if (tv != null) {
			tv.setText(resid);
		}
	}
	
	public void setTitle(String strText){
		TextView tv = (TextView) findViewById(R.id.ebaotong_titlebar_title_textview);
		tv.setText(strText);
	}

	/**
	 * 设置标题栏为回退按钮 格式。
	 * 
	 * @param contactFlag
	 *            1为显示联系按钮
	 */
	public void setTitleBarAsBackStyle(int contactFlag) {
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.GONE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnPayFee.setVisibility(View.GONE);
		// Only a flag of 1 shows the contact button. Other values leave its visibility unchanged,
		// so a contact button shown earlier stays until hideContact.
		if(contactFlag==1)
		{
			btnContact.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置标题栏为default格式。包含（回退按钮样式和右侧菜单样式）
	 */
	public void setTitleBarAsBackAndRightStyle() {
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.GONE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnPayFee.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置标题栏为default格式。(CommonTitlebarStyle样式和右侧菜单样式)
	 */
	public void setTitleBarAsCommonAndRightStyle() {
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.VISIBLE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		btnPayFee.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题栏为default格式。（CommonTitlebarStyle样式并且弹出更多）
	 */
	public void setTitleBarAsCommonAndMoreStyle() {
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.VISIBLE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		btnPayFee.setVisibility(View.VISIBLE);
		// Clears the button's background and shows text instead. The click listener set here
		// replaces any set through setPayFeeBtnOnClickListener.
		btnPayFee.setBackgroundDrawable(null);
		btnPayFee.setText("更多");
		btnPayFee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});
	}

	/**
	 * 设置标题栏为default格式。（回退按钮样式并且弹出更多）
	 */
	public void setTitleBarAsCommonAndFlowVolumeMoreStyle() {
		// Like the common "more" style, but the back button is shown, the icon is hidden, and the
		// button opens the flow-volume popup. This listener also replaces any earlier one.
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.GONE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnPayFee.setVisibility(View.VISIBLE);
		btnPayFee.setBackgroundDrawable(null);
		btnPayFee.setText("更多");
		btnPayFee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFlowVolumePopupMenu();
			}
		});
	}

	/**
	 * 设置标题栏为default格式。（包含回退按钮并且加载返现说明按钮）
	 */
	public void setTitleBarAsBackAndCashHelpStyle() {
		btnCashHelp.setVisibility(View.VISIBLE);
		imageIcon.setVisibility(View.GONE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnPayFee.setVisibility(View.GONE);
	}

	/**
	 * 设置标题栏为公共表头，包含顶部的中国联通、中国移动、中国电信 Tab菜单。
	 */
	public void setTitlebarAsCommonStyle() {
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.VISIBLE);
		topTabWrap.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
		btnPayFee.setVisibility(View.GONE);
		// The red-dot state is read from Preferences each time a style is applied, so switching
		// styles keeps the icon in step with the stored flag.
		boolean isShowMenuRedCircle = Preferences.isShowMenuRedCircle(getContext());
		if (isShowMenuRedCircle) {
			showMenuRedcircle();
		} else {
			imageIcon.setBackgroundResource(R.drawable.menu_btn_selector);
		}
	}
	
	/**
	 * 设置标题栏为公共表头，没有顶部的中国联通、中国移动、中国电信 Tab菜单。
	 */
	public void setTitlebarAsCommonStyleNoTab() {
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.VISIBLE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		btnPayFee.setVisibility(View.GONE);
		boolean isShowMenuRedCircle = Preferences.isShowMenuRedCircle(getContext());
		if (isShowMenuRedCircle) {
			showMenuRedcircle();
		} else {
			imageIcon.setBackgroundResource(R.drawable.menu_btn_selector);
		}
	}
	

	/**
	 * 话费充值套餐页面
	 */
	public void setTitlebarAsPayPhoneMoneyStyle() {
		btnCashHelp.setVisibility(View.GONE);
		imageIcon.setVisibility(View.GONE);
		topTabWrap.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnPayFee.setVisibility(View.GONE);
	}

	private void setIconVisible(boolean isVisible) {
		// Looks the icon up by id on each call and does nothing if it is absent.
		ImageView iv = (ImageView) findViewById(R.id.ebaotong_titlebar_icon_imageview);
		if (iv != null) {
			if (isVisible) {
				iv.setVisibility(VISIBLE);
			} else {
				iv.setVisibility(GONE);
			}
		}
	}

	public void hideIcon() {
		// Hides the wrap_icon container rather than imageIcon, so later style calls that change
		// imageIcon's visibility do not bring this container back.
		findViewById(R.id.wrap_icon).setVisibility(View.GONE);
	}

	public void hideContact() {
		btnContact.setVisibility(GONE);
	}

	public void setContactBtnOnClickListener(View.OnClickListener onClickListener) {
		btnContact.setOnClickListener(onClickListener);
	}

	public void setBackBtnOnClickListener(View.OnClickListener onClickListener) {
		btnBack.setOnClickListener(onClickListener);
	}

	public void setImageIconOnClickListener(View.OnClickListener onClickListener) {
		// The same listener is set on the left action area and on the icon, so a tap on either one
		// reaches it.
		findViewById(R.id.wrap_titlebar_action_left).setOnClickListener(onClickListener);
		imageIcon.setOnClickListener(onClickListener);
	}

	public void setPayFeeBtnOnClickListener(View.OnClickListener onClickListener) {
		btnPayFee.setOnClickListener(onClickListener);
	}

	public void setCashHelpBtnOnClickListener(View.OnClickListener onClickListener) {
		btnCashHelp.setOnClickListener(onClickListener);
	}

	/**
	 * Changes only the background; visibility is left to the style methods.
	 */
	public void showMenuRedcircle() {
		imageIcon.setBackgroundResource(R.drawable.menu_btn_red_selector);
	}
	
	/**
	 * 顶部电信 联通 移动 onCheckedChanged
	 */
	public void setOnTabChangeListener(RadioGroup.OnCheckedChangeListener onChangeListener) {
		// Set this after construction: the initial tab click in initTab happened before any
		// listener existed, so the first callback comes with the next tab change.
		topTabWrap.setOnCheckedChangeListener(onChangeListener);
		
	}

	/**
	 * 添加顶部Tab选中后的接口，子页面继承后需进行执行的Action
	 */
	public interface ISPTabChangeListener {

		/**
		 * 运营商Tab切换后需要调用的动作，在子页面继承后实现判断处理
		 * 
		 * @param ispSelect
		 */
		void onChange(int ispSelect);

	}

}
