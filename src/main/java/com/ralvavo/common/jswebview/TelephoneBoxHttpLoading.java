/*
 * Loading indicator layout. Only the constructor that takes attributes, which is the one used from
 * XML, inflates http_loading into it; the context-only constructor leaves it empty.
 */
package com.ralvavo.common.jswebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralvavo.flowbox.R;

public class TelephoneBoxHttpLoading extends LinearLayout {

    public TelephoneBoxHttpLoading(Context context) {
        super(context);
    }

    public TelephoneBoxHttpLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.http_loading,this);
    }

    public void setVisible(int visibility) {
        this.setVisibility(visibility);
    }
}
