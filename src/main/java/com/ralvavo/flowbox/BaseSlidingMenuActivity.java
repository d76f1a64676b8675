/*
 * Activity base that puts a sliding menu behind the content: it inflates the menu frame and fills
 * it with a SlidingMenuFragment.
 */
package com.ralvavo.flowbox;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.quarevex.SlidingMenuFragment;

/**
 * 带侧滑菜单的Activity基类：菜单(SlidingMenuFragment)放在内容的后面，getSlidingMenu().showMenu()打开
 *
 */
public class BaseSlidingMenuActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置菜单的布局
		setBehindContentView(R.layout.menu_frame);
		// 恢复的时候FragmentManager自己会把菜单放回去
		if (savedInstanceState == null) {
			// setBehindContentView must come first so that R.id.menu_frame exists. Skipping this
			// on a restore avoids stacking a second menu fragment over the one the manager
			// restores.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, SlidingMenuFragment.newInstance())
					.commit();
		}
	}
}
