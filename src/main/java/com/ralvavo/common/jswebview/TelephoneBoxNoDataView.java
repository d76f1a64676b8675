/*
 * A linear layout that inflates the no-data layout into itself, lets callers change its message
 * text and passes click listeners on to an inner frame.
 */
package com.ralvavo.common.jswebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavo.flowbox.R;

public class TelephoneBoxNoDataView extends LinearLayout {

    public TelephoneBoxNoDataView(Context context) {
        super(context);
    }

    public TelephoneBoxNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.telephone_box_no_data,this);
    }

    public void setVisible(int visibility) {
        this.setVisibility(visibility);
    }

    /**
     * Precondition: the view must come from the attribute constructor, which inflates the layout
     * holding the text view looked up on each call.
     */
    public void setText(String text){
        TextView tv = (TextView)findViewById(R.id.telephone_box_no_data_tv);
        tv.setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.telephone_box_no_data_frame);
        if (frameLayout != null) {
            frameLayout.setOnClickListener(onClickListener);
        }
    }
}
