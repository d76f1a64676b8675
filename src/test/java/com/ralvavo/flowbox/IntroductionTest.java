/*
 * Checks that the protocol link appears only on the introduction's last page, and that tapping it
 * opens the web screen with the protocol page and its title. The loop finds the last page by its
 * clickable image, not by the child's index in the pager.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quarevex.NormalWebViewFragment;
import com.ralvavo.common.introduction.IntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The protocol link of the introduction's last page (the pages and their way on are LaunchTest's). */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    @Test
    public void onlyTheLastPageShowsTheProtocolLinkWhichOpensTheProtocolPage() {
        TestSupport.app();
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.introductionViewPager);
        // Item 3 is the fourth and last page. Idling lets the pager lay that page out, so it is
        // among the children the loop walks.
        pager.setCurrentItem(3);
        TestSupport.idle();
        TextView link = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView protocol = (TextView) page.findViewById(R.id.tv_protocol);
            // Only the last page's image is clickable. That page must show the link, and every
            // other page must keep it INVISIBLE, so it still holds its space.
            boolean last = page.findViewById(R.id.IntroductionImageView).isClickable();
            assertEquals(last ? View.VISIBLE : View.INVISIBLE, protocol.getVisibility());
            if (last) link = protocol;
        }
        // If no child turned out to be the last page, link is still null and this line throws,
        // failing the test.
        assertEquals("用户协议及免责声明", link.getText().toString());
        link.performClick();

        Intent next = TestSupport.nextStarted(1000);
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
        NormalWebViewFragment web = (NormalWebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment1);
        // The URL is read from the Robolectric shadow of the fragment's web view, which records
        // the last URL loaded into it.
        assertEquals("http://www.sample-host.example/baotong/box/protocol", shadowOf(web.getJsWebView()).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.ebaotong_titlebar_title_textview)).getText().toString());
    }
}
