/*
 * Supplies four introduction pages to a ViewPager, inflating one image page per position and
 * adding it to the pager itself. Every page carries an underlined protocol link, which opens the
 * web view screen with a title and address packed as JSON. The link is made visible only on the
 * last page. That page's image is also the only clickable one: it launches the main screen and
 * finishes the hosting activity. The page-change callbacks are implemented with empty bodies.
 */
package com.ralvavo.common.introduction;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavo.flowbox.BaseActivity;
import com.ralvavo.flowbox.CommonWebViewActivity;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.utils.CommonUtils;

import org.json.JSONObject;

public class IntroductionPagerAdapter extends PagerAdapter  implements ViewPager.OnPageChangeListener {

    /**
     * Keeps the hosting activity, which the handlers below use to read strings, start screens and
     * finish it.
     */
    public IntroductionPagerAdapter(BaseActivity activity, ViewPager viewPaper) {
        context = activity;
        mViewPaper = viewPaper;
    }

    public BaseActivity context = null;

    private ViewPager mViewPaper = null;

    @Override
    public int getCount() {
        // Fixed at four, and positions 0 to 3 each match one case of the switch in
        // instantiateItem, so changing the count needs a matching case there.
        return 4;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and then inserted at child index 0 by hand; destroyItem
        // removes this same view, and isViewFromObject relies on the returned object being the
        // view itself.
        View  view = inflater.inflate(R.layout.introduction_item, null);
        ((ViewPager) collection).addView(view, 0);

        final ImageView introductionImageView = (ImageView) view.findViewById(R.id.IntroductionImageView);
        final TextView tvProtocol = (TextView)view.findViewById(R.id.tv_protocol);
        tvProtocol.setText(Html.fromHtml("<u>"+context.getResources().getString(R.string.protocol)+"</u>"));
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMianZhe();
            }
        });
        // Hidden by default, so the link appears only where the position 3 case turns it back on.
        tvProtocol.setVisibility(View.INVISIBLE);

        switch(position) {
            case 0:
                introductionImageView.setImageResource(R.drawable.introduction_11);
                introductionImageView.setClickable(false);
                break;
            case 1:
                introductionImageView.setImageResource(R.drawable.introduction_12);
                introductionImageView.setClickable(false);
                break;
            case 2:
                introductionImageView.setImageResource(R.drawable.introduction_13);
                introductionImageView.setClickable(false);
                break;
            case 3:
                introductionImageView.setImageResource(R.drawable.introduction_14);
                // Only the last page's image takes clicks and gets the start listener; the first
                // three pages clear clickability.
                introductionImageView.setClickable(true);
                introductionImageView.setOnClickListener(btnStartExperienceClickListener);
                tvProtocol.setVisibility(View.VISIBLE);
                break;
            // Positions outside 0 to 3 are not requested while getCount returns 4; they would get
            // no image resource here and keep the link hidden.
            default:
                break;
        }

        return view;
    }

    public View.OnClickListener btnStartExperienceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtils.startActivity(context,MainActivity.class);

            // Finishing after starting the main screen drops the introduction from the back stack,
            // so Back does not return to it.
            context.finish();
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    private void startMianZhe() {
        try {
            // The web view screen receives one string extra named parameter holding JSON with
            // title and url keys; a JSON error or a failed start is only printed.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", context.getResources().getString(R.string.protocol_title));
            jsonObject.put("url", "http://www.sample-host.example/baotong/box/protocol");
            final Intent intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("parameter",jsonObject.toString());
            context.startActivity(intent);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
