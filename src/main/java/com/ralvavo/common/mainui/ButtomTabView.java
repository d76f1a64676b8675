/*
 * Shows a bar of four tabs, each a button with a text label, and tells a registered listener which
 * tab was tapped. On creation it inflates its layout into itself, keeps the four button and label
 * pairs, and marks the first pair as selected. A tap on a tab container first reports that
 * container's id to the CallBack and then calls switchSelectedStatus, which highlights the tapped
 * pair and clears the other three. Taps do nothing, not even highlighting, until setCallBack has
 * given a non-null listener. Callers can also call switchSelectedStatus directly to bring the
 * highlight in line with their own state.
 */
package com.ralvavo.common.mainui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavo.flowbox.R;

public class ButtomTabView extends LinearLayout {
    
    /**
     * Null until setCallBack is called; while it is null every tab tap is ignored.
     */
    private CallBack mCallBack;
    public CallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * The id passed in is the tapped container's id (R.id.navi_flowshop and the like), not the id
     * of the inner button or label.
     */
    public interface CallBack {
        void onClick(int id);
    }
    
    /**
     * Each tab has a button and a label; both are set in loadLayout and are null before it runs.
     */
    Button navi_flowshop_btn;
    TextView navi_flowshop_tv;
    
    Button navi_flowcouple_btn;
    TextView navi_flowcouple_tv;
    
    Button navi_flowquery_btn;
    TextView navi_flowquery_tv;
    
    Button navi_payfee_btn;
    TextView navi_payfee_tv;
    
    /**
     * Both constructors call loadLayout, so the child views exist whether the bar is built in code
     * or inflated from XML.
     */
    public ButtomTabView(Context context) {
        super(context);
        loadLayout();
    }
    
    public ButtomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadLayout();
    }
    
    /**
     * Each of the four pairs is checked on its own: the pair whose container id equals id is
     * selected and its label gets the pressed colour, and every other pair is deselected and gets
     * the common colour. For id == R.id.navi_payfee, the first three pairs are cleared and the
     * payfee pair is highlighted; an id that matches none of the four clears all of them.
     */
    public void switchSelectedStatus(int id) {
        int commonColor = getContext().getResources().getColor(R.color.buttomCommonTextColor);
        int pressedColor = getContext().getResources().getColor(R.color.buttomPressedTextColor);
        
        if (id == R.id.navi_flowshop) {
            navi_flowshop_btn.setSelected(true);
            navi_flowshop_tv.setSelected(true);
            navi_flowshop_tv.setTextColor(pressedColor);
        } else {
            navi_flowshop_btn.setSelected(false);
            navi_flowshop_tv.setSelected(false);
            navi_flowshop_tv.setTextColor(commonColor);
        }
        
        if (id == R.id.navi_flowcouple) {
            navi_flowcouple_btn.setSelected(true);
            navi_flowcouple_tv.setSelected(true);
            navi_flowcouple_tv.setTextColor(pressedColor);
        } else {
            navi_flowcouple_btn.setSelected(false);
            navi_flowcouple_tv.setSelected(false);
            navi_flowcouple_tv.setTextColor(commonColor);
        }
        
        if (id == R.id.navi_flowquery) {
            navi_flowquery_btn.setSelected(true);
            navi_flowquery_tv.setSelected(true);
            navi_flowquery_tv.setTextColor(pressedColor);
        } else {
            navi_flowquery_btn.setSelected(false);
            navi_flowquery_tv.setSelected(false);
            navi_flowquery_tv.setTextColor(commonColor);
        }
        
        if (id == R.id.navi_payfee) {
            navi_payfee_btn.setSelected(true);
            navi_payfee_tv.setSelected(true);
            navi_payfee_tv.setTextColor(pressedColor);
        } else {
            navi_payfee_btn.setSelected(false);
            navi_payfee_tv.setSelected(false);
            navi_payfee_tv.setTextColor(commonColor);
        }
    }
    
    /**
     * Passing this as the inflate root attaches the layout's children to this view, so
     * findViewById on the returned view finds them.
     */
    private void loadLayout() {
        int pressedColor = getContext().getResources().getColor(R.color.buttomPressedTextColor);
        
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.buttomtab, this);
        
        navi_flowshop_btn = (Button)view.findViewById(R.id.navi_flowshop_btn);
        navi_flowshop_tv = (TextView)view.findViewById(R.id.navi_flowshop_tv);
        
        navi_flowcouple_btn = (Button)view.findViewById(R.id.navi_flowcouple_btn);
        navi_flowcouple_tv = (TextView)view.findViewById(R.id.navi_flowcouple_tv);
        
        navi_flowquery_btn = (Button)view.findViewById(R.id.navi_flowquery_btn);
        navi_flowquery_tv = (TextView)view.findViewById(R.id.navi_flowquery_tv);
        
        navi_payfee_btn = (Button)view.findViewById(R.id.navi_payfee_btn);
        navi_payfee_tv = (TextView)view.findViewById(R.id.navi_payfee_tv);
        
        // 设置默认选中项
        navi_flowshop_btn.setSelected(true);
        navi_flowshop_tv.setSelected(true);
        navi_flowshop_tv.setTextColor(pressedColor);
        
        // The callback runs before the highlight moves, so while it runs the previous tab is still
        // shown as selected.
        view.findViewById(R.id.navi_flowshop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    int id = R.id.navi_flowshop;
                    mCallBack.onClick(id);
                    switchSelectedStatus(id);
                }
            }
        });
        
        view.findViewById(R.id.navi_flowcouple).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    int id = R.id.navi_flowcouple;
                    mCallBack.onClick(id);
                    switchSelectedStatus(id);
                }
            }
        });
        
        view.findViewById(R.id.navi_flowquery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    int id = R.id.navi_flowquery;
                    mCallBack.onClick(id);
                    switchSelectedStatus(id);
                }
            }
        });
        
        view.findViewById(R.id.navi_payfee).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    int id = R.id.navi_payfee;
                    mCallBack.onClick(id);
                    switchSelectedStatus(id);
                }
            }
        });
    }
}
