/*
 * Builds the main screen from a title bar, a pager that the user cannot swipe, holding four child
 * pages, and a ButtomTabView at the bottom. A bottom tab tap unlocks pager scrolling and calls
 * setCurrentPage, which moves the pager to the matching page and restyles the title bar; the page
 * change listener locks scrolling again once the pager is idle. The selected tab id is kept in
 * mCurrentPage and is applied again to the pager and the tab bar in onResume. The title bar is
 * added as an observer of the application's pay-success observable in onCreateView and removed in
 * onDestroyView. Title menu items open web pages if a user id is stored and the login screen if
 * not.
 */
package com.ralvavo.common.mainui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarevex.BuyCoupleFragment;
import com.quarevex.BuyFlowFragment;
import com.quarevex.FlowQueryFragment;
import com.quarevex.PayFeeFragment;
import com.ralvavo.common.broadcast.FlowBoxBroadcast;
import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.flowbox.BuyFlowChildrenActivity;
import com.ralvavo.flowbox.FlowCouponWebViewActivity;
import com.ralvavo.flowbox.LoginFragmentActivity;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.yShared;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainUiFragment extends Fragment {

    private static final String TAG = "TestFragment";
    
    /**
     * Each ordinal is a pager position and must follow the order in which InitViewPager adds the
     * fragments: FLOWSHOP 0, FLOWCOUPLE 1, FLOWQUERY 2, PAYFEE 3.
     */
    private enum PageIndex {
        FLOWSHOP, FLOWCOUPLE, FLOWQUERY, PAYFEE
    };
    
    private TitleBar mTitleBar;
    private NoSlideViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private ButtomTabView mButtomTabView;
    /**
     * Holds a bottom tab container id, not a pager index; it starts as the flow shop tab, which
     * matches pager item 0.
     */
    private int mCurrentPage = R.id.navi_flowshop;
    /**
     * Used to post activity launches so they run after the current event has been handled.
     */
    private Handler mHandler = new Handler();
    
    static MainUiFragment newInstance() {
        MainUiFragment newFragment = new MainUiFragment();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mainui, container, false);
        mTitleBar =  (TitleBar)view.findViewById(R.id.telephone_box_titlebar);
        mTitleBar.setImageIconOnClickListener(titileMenuBtnOnClickListener);
        mTitleBar.setPayFeeBtnOnClickListener(titilePayFeeBtnOnClickListener);
        mTitleBar.setOnTabChangeListener(tabChangeListener);
        
        // Each popup item goes to handleMenuClick with its item id; returning true marks the click
        // as handled.
        PopupMenu popup = mTitleBar.getPopupMenu();
        
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuClick(item.getItemId());
                return true;
            }
        });
        
        // The starting title style matches page 0, the flow shop page.
        setTitleBarStyleForFlowShop();
        // If the cast or the registration throws, the error is printed and the title bar does not
        // receive pay-success updates for this view.
        try {
          TheApplication theApp = (TheApplication) getActivity().getApplicationContext();
          theApp.getmPaySuccessObservable().addObserver(mTitleBar);
        } catch (Exception e) {
          e.printStackTrace();
        }
         
        InitViewPager(view);
        return view;
    }

    private void handleMenuClick(int menuid) {
        // A stored uid above zero counts as logged in; any other value opens the login activity in
        // place of the page.
        if (yShared.getInt("uid") > 0) {
            LoadUrl(getActivity(), menuid);
        } else {
            CommonUtils.startActivity(getActivity(),
                    LoginFragmentActivity.class);
        }
    }
    
    /**
     * Menu id 1 opens the coupon web view with a fixed URL, ids 2 and 3 pass a title and a
     * relative url as JSON to the common web view, and any other id does nothing.
     */
    public void LoadUrl(Context context, int menuid) {
        if (menuid == 1) {
            startFlowCouponWebViewActivity("http://www.flowbox.example/baotong/box/couponmine?coupon_type=valid_coupon");
        } else if (menuid == 2) {
            String json = "{\"title\":\"出售中\", \"url\":\"box/coupon_shop?_usr=zyc\"}";
            startCommonWebView(json);
        } else if (menuid == 3) {
            String json = "{\"title\":\"选择下架商品\", \"url\":\"box/coupon_shop?_usr=zyc&operate=sale_off\"}";
            startCommonWebView(json);
        }
    }
    
    /**
     * The activity is named by its class name and resolved through reflection when the posted
     * runnable runs; a failure there is printed and not thrown to the caller.
     */
    public void startCommonWebView(String json) {
        try {
            StartupLocalActivityRunnable slar = new StartupLocalActivityRunnable();
            slar.setData(this, "com.ralvavo.flowbox.CommonWebViewActivity", json);
            mHandler.post(slar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The JSON parameter carries title, url and contact 0. FLAG_ACTIVITY_REORDER_TO_FRONT brings
     * an existing instance of the activity forward if one is in the task, so a second copy is not
     * stacked. A JSON or launch error is printed and nothing opens.
     */
    private void startFlowCouponWebViewActivity(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", getResources().getString(R.string.my_flow_coupon_title));
            jsonObject.put("url", url);
            jsonObject.put("contact", 0);
            
            Intent intent = new Intent(getActivity(), FlowCouponWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("parameter", jsonObject.toString());
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the host to MainActivity to open its sliding menu, then hides the soft keyboard.
     */
    private View.OnClickListener titileMenuBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MainActivity activity = (MainActivity) getActivity();
          activity.getSlidingMenu().showMenu();
          CommonUtils.hideSoftInput(getActivity(), v);
        }
    };
    
    /**
     * Undoes the addObserver call in onCreateView, so the application's observable does not keep a
     * title bar whose view has been destroyed.
     */
    @Override
    public void onDestroyView() {
      TheApplication theApp = (TheApplication) getActivity().getApplicationContext();
      theApp.getmPaySuccessObservable().deleteObserver(mTitleBar);
      super.onDestroyView();
    }
    
    private View.OnClickListener titilePayFeeBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 打开交费窗口
            CommonUtils.LoadPayFee(getActivity(), "title");
        }
    };
    
    
    /**
     * All three tabs are set to the normal style and then only the checked one gets the selected
     * style. The mapping is not in tab order: tab1 gives 2, tab2 gives 1, and any other id gives
     * 3. For example, checking tab2 stores 1 under isp_select and broadcasts 1.
     */
    private RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton tab1 = (RadioButton)group.findViewById(R.id.top_tab1);
            RadioButton tab2 = (RadioButton)group.findViewById(R.id.top_tab2);
            RadioButton tab3 = (RadioButton)group.findViewById(R.id.top_tab3);
            
            tab1.setTextAppearance(getActivity(), R.style.top_tab_nomarl);
            tab2.setTextAppearance(getActivity(), R.style.top_tab_nomarl);
            tab3.setTextAppearance(getActivity(), R.style.top_tab_nomarl);
            
            int isp_select;
            if (checkedId == tab1.getId()) {
                isp_select = 2;
                tab1.setTextAppearance(getActivity(), R.style.top_tab_select);
            } else if (checkedId == tab2.getId()) {
               isp_select = 1;
               tab2.setTextAppearance(getActivity(), R.style.top_tab_select);
            } else {
               isp_select = 3;
               tab3.setTextAppearance(getActivity(), R.style.top_tab_select);
            }
            
            // 存本地
            yShared.set("isp_select", isp_select);
            
            // 发送广播
            FlowBoxBroadcast.sendTitleTabChangeBroadcast(getActivity(), 
                    isp_select);
        }
    };

    /**
     * Turns the pay-fee button into a plain text menu and replaces the pay-fee listener set in
     * onCreateView with the given one.
     */
    protected void enableRightMenu(String menuName, View.OnClickListener onClickListener) {
        mTitleBar.setTitleBarAsCommonAndRightStyle();
        mTitleBar.getBtnPayFee().setText(menuName);
        mTitleBar.getBtnPayFee().setBackgroundDrawable(null);
        mTitleBar.setPayFeeBtnOnClickListener(onClickListener);
    }
    
    /**
     * Unlike the other three styles, this one sets no title text.
     */
    private void setTitleBarStyleForFlowShop() {
      mTitleBar.setTitlebarAsCommonStyle();
    }
    
    private void setTitleBarStyleForCouple() {
        mTitleBar.setTitleBarAsCommonAndMoreStyle();
        mTitleBar.setTitle(R.string.couple_title);
    }
    
    private void setTitleBarStyleForFlowQuery() {
        mTitleBar.setTitlebarAsCommonStyleNoTab();
        mTitleBar.setTitle(R.string.flowquery_title);
    }
    
    private void setTitleBarStyleForPayFee() {
        mTitleBar.setTitlebarAsCommonStyleNoTab();
        mTitleBar.setTitle(R.string.payfee_title);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows this static helper to start the activity from a context that
     * is not an activity.
     */
    public static void LoadCouponOnSale(Context context) {
        Intent intent = new Intent(context, BuyFlowChildrenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url",
                "http://www.flowbox.example/baotong/box/coupon_shop?_usr=zyc&operate=sale_on");
        CommonUtils.startActivity(context, intent);
    }
    
    /**
     * data holds a fully qualified activity class name; json is optional and is added as the
     * "parameter" extra only if it is not null.
     */
    private class StartupLocalActivityRunnable implements Runnable {
        private Fragment mContext;
        private String data;
        private String json;

        public void setData(Fragment context, String data) {
            this.mContext = context;
            this.data = data;
        }
        
        public void setData(Fragment context, String className, String json) {
            setData(context, className);
            this.json = json;
        }
        
        @Override
        public void run () {
            try {
                // Any failure here, such as an unknown class name or the fragment having no
                // activity when the post runs, is printed and the launch is skipped.
                Intent intent = new Intent(mContext.getActivity(),  Class.forName(data));
                if (json != null) {
                    intent.putExtra("parameter", json);
                }
                mContext.getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The touch listener returns true, so it consumes every touch and the user cannot swipe; pages
     * change only through setCurrentPage. An offscreen limit of 5 is above the four pages, so no
     * page is destroyed when it leaves view.
     */
    public void InitViewPager(View view) {
        // 寻找到ViewPager
        mPager = (NoSlideViewPager)view.findViewById(R.id.viewpager);

        // 屏幕外页面缓加紧个数,相当于preloadLimit
        mPager.setOffscreenPageLimit(5);
        
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        fragmentList = new ArrayList<Fragment>();
        
        TheApplication applicationContext = (TheApplication) getActivity().getApplicationContext();
        
        // 加载左右的页面Fragment
        Fragment btFragment = BuyFlowFragment.newInstance();
        Fragment bcFragment = BuyCoupleFragment.newInstance();
        Fragment testFragment = FlowQueryFragment.newInstance();
        Fragment payFeeFragment = PayFeeFragment.newInstance();
        
        fragmentList.add(btFragment);
        fragmentList.add(bcFragment);
        fragmentList.add(testFragment);
        fragmentList.add(payFeeFragment);
        
        // The adapter uses the activity's fragment manager, not the fragment's child manager.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // 设置ViewPager的adapter
        mPager.setAdapter(new MainUiViewPagerAdapter(fm, fragmentList));

        // 设置刚开始viewpager的位置
        mPager.setCurrentItem(0);
        // 设置Viewpager的滑动监听
        mPager.setOnPageChangeListener(new MainUiOnPageChangeListener());
        
        // Drag events are also consumed, so they never reach the pager.
        mPager.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return true;
            }
        });

        // Scrolling is switched on before the page change so that setCurrentItem can move the
        // pager; MainUiOnPageChangeListener switches it off again once the scroll is idle.
        mButtomTabView = (ButtomTabView)view.findViewById(R.id.buttomTab);
        mButtomTabView.setCallBack(new ButtomTabView.CallBack() {
            @Override
            public void onClick(int id) {
                mPager.setScanScroll(true);
                setCurrentPage(id);
            }
        });
    }
    
    /**
     * viewpager监听类
     */
    public class MainUiOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public MainUiOnPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scrolling is locked again once idle, after each programmatic page change.
            if (state == ViewPager.SCROLL_STATE_IDLE)
                mPager.setScanScroll(false);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
        }
    }

    /**
     * The id is stored even if it matches no tab; in that case the pager and the title bar stay as
     * they are. For example, R.id.navi_flowquery moves to item 2 and sets the flow query title
     * with no top tabs.
     */
    private void setCurrentPage(int id) {
        mCurrentPage = id;
        
        if (id == R.id.navi_flowshop) {
            mPager.setCurrentItem(PageIndex.FLOWSHOP.ordinal());
            setTitleBarStyleForFlowShop();
        } else if (id == R.id.navi_flowcouple) {
            mPager.setCurrentItem(PageIndex.FLOWCOUPLE.ordinal());
            setTitleBarStyleForCouple();
        } else if (id == R.id.navi_flowquery) {
            mPager.setCurrentItem(PageIndex.FLOWQUERY.ordinal());
            setTitleBarStyleForFlowQuery();
        } else if (id == R.id.navi_payfee) {
            mPager.setCurrentItem(PageIndex.PAYFEE.ordinal());
            setTitleBarStyleForPayFee();
        }
    }
    
    /**
     * Applies the stored tab to both the pager and the bottom bar, so the two stay in step when
     * the fragment becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
    
        setCurrentPage(mCurrentPage);
        mButtomTabView.switchSelectedStatus(mCurrentPage);
    }
}
