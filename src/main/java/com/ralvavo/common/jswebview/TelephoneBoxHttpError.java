/*
 * A linear layout that inflates the HTTP error layout into itself and passes click listeners on to
 * an inner frame, so taps on that frame reach the caller's listener.
 */
package com.ralvavo.common.jswebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavo.flowbox.R;

public class TelephoneBoxHttpError extends LinearLayout {

    public TelephoneBoxHttpError(Context context) {
        // Only the attribute constructor inflates the error layout; a view built here has no
        // children, and setOnClickListener then attaches nothing because the frame lookup finds
        // nothing.
        super(context);
    }

    public TelephoneBoxHttpError(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.http_error,this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        FrameLayout httpErrorFrameLayout = (FrameLayout) findViewById(R.id.zds_httperrorframelayout);
        if (httpErrorFrameLayout != null) {
            httpErrorFrameLayout.setOnClickListener(onClickListener);
        }
    }

    public void setVisible(int visibility) {
        this.setVisibility(visibility);
    }
}
