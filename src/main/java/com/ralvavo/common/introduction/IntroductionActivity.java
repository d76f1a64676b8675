/*
 * Decides at launch whether to show the introduction pager: when the stored flag says not to, it
 * closes itself and opens the main screen with no transition. Otherwise it builds a four-page
 * pager whose adapter also serves as the page-change listener.
 */
package com.ralvavo.common.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ralvavo.datacenter.Preferences;
import com.ralvavo.flowbox.BaseActivity;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.R;

public class IntroductionActivity extends BaseActivity {
    private ViewPager myPager = null;
    private IntroductionPagerAdapter adapter = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean bIntroductionFlag = Preferences.getIntroductionShowFlag(this);
        if (bIntroductionFlag == false) {

            finish();

            //跳转Activity
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Passing 0 and 0 removes the switch animation, so the jump to the main screen is not
            // shown.
            overridePendingTransition(0, 0);
        } else {
            setContentView(R.layout.introduction);
            myPager = (ViewPager)findViewById(R.id.introductionViewPager);
            adapter = new IntroductionPagerAdapter(this,myPager);
            myPager.setAdapter(adapter);
            myPager.setOnPageChangeListener(adapter);
            myPager.setCurrentItem(0);
        }
    }
}
