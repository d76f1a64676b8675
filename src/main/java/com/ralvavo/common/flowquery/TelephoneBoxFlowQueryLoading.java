/*
 * Loading indicator that loops an image around a diamond and reveals a refresh button when the
 * view stays visible for seven seconds. The two-argument constructor inflates the layout, fills
 * pos with four corner targets and starts a 150 ms translate, whose listener commits the move and
 * starts the next one. setVisibility filters repeated calls through old_visibility. A real show
 * schedules runShowRefresh on mHandler, and a real hide stamps lastShowTimeMills, which decides
 * whether a quick re-show restarts that timer. The one-argument constructor does none of this, so
 * nothing is inflated and the refresh logic is skipped.
 */
package com.ralvavo.common.flowquery;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavo.flowbox.R;

import java.util.ArrayList;

public class TelephoneBoxFlowQueryLoading extends LinearLayout {
	/**
	 * -1 marks that setVisibility has not yet been called on this view.
	 */
	private int old_visibility = -1;
	private Button mRefresh;
	private ImageView image;
	private long lastShowTimeMills = 0;

	public TelephoneBoxFlowQueryLoading(Context context) {
		super(context);
	}

	public TelephoneBoxFlowQueryLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAmimData();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.http_flowquery_loading, this);
		image = (ImageView) view.findViewById(R.id.flow_query_iv2);
		mRefresh = (Button) view.findViewById(R.id.flow_query_refresh_btn);

		// initAmimData has already filled pos, so index 0 exists; the field initializers further
		// down run before this body despite their position.
		TAnimPos tempTAnimPos = pos.get(currentIndex);
		mTranslateAnimation = new TranslateAnimation(0,
				tempTAnimPos.getToX(), 0, tempTAnimPos.getToY());
		// Four 150 ms steps make one loop of about 600 ms, and fill-after holds the image at the
		// end point until onAnimationEnd moves it there.
		mTranslateAnimation.setDuration(150);
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setFillBefore(false);
		mTranslateAnimation.setAnimationListener(al);
		image.startAnimation(mTranslateAnimation);
	}

	private int radius = 15;
	private TranslateAnimation mTranslateAnimation;
	private Animation animation;
	private ArrayList<TAnimPos> pos = new ArrayList<TAnimPos>();
	private int currentIndex = 0;

	public int getRadius() {
		return this.radius;
	}

	public Button getmRefresh() {
		return this.mRefresh;
	}

	@Override
	public void setVisibility(int visibility) {
		// Visible to visible does nothing, hidden to hidden only switches between GONE and
		// INVISIBLE, and a first call that hides returns early, so lastShowTimeMills is stamped
		// only on a visible-to-hidden change.
		if (old_visibility == View.VISIBLE) {
			if (visibility == View.VISIBLE) {
				return;
			}
		} else {
			if (old_visibility == View.GONE || old_visibility == View.INVISIBLE) {
				if (visibility == View.GONE || visibility == View.INVISIBLE) {
					if (old_visibility != visibility) {
						old_visibility = visibility;
						super.setVisibility(visibility);
					}
					return;
				}
			} else {
				if (old_visibility < 0) {
					if (visibility != View.VISIBLE) {
						old_visibility = visibility;
						super.setVisibility(visibility);
						return;
					}
				}
			}
		}
		old_visibility = visibility;
		super.setVisibility(visibility);

		if (mRefresh != null) {
			if (visibility == View.VISIBLE) {
				long curTimeMillis = System.currentTimeMillis();
				if (mRefresh.getVisibility() == View.VISIBLE) {
					// Example: a view hidden at 1000 ms and shown again at 1300 ms keeps a visible
					// refresh button, while a re-show at 1500 ms hides it.
					if (curTimeMillis - lastShowTimeMills > 400) {
						mRefresh.setVisibility(View.INVISIBLE);
					}
				}
			}
			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				lastShowTimeMills = System.currentTimeMillis();
			}
			// With no recorded hide the 7000 ms timer always restarts; after a hide it restarts
			// only if the gap exceeds 400 ms, so a quick hide-and-show keeps the earlier deadline.
			if (visibility == View.VISIBLE && lastShowTimeMills == 0) {
				mHandler.removeCallbacks(runShowRefresh);
				mHandler.postDelayed(runShowRefresh, 7000);
			} else if (visibility == View.VISIBLE && lastShowTimeMills != 0) {
				long curTimeMillis = System.currentTimeMillis();
				if (curTimeMillis - lastShowTimeMills > 400) {
					mHandler.removeCallbacks(runShowRefresh);
					mHandler.postDelayed(runShowRefresh, 7000);
				}
			}

		}
	}

	// Shows the refresh button if the loading view is still visible after the delay
	Runnable runShowRefresh = new Runnable() {
		@Override
		public void run() {
			try {
				// Hiding never removes this callback, so this check is what keeps the button off a
				// hidden view.
				int visibility = TelephoneBoxFlowQueryLoading.this.getVisibility();
                if (visibility==View.VISIBLE) {
                    TelephoneBoxFlowQueryLoading.this.mRefresh.setVisibility(View.VISIBLE);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Animation.AnimationListener al = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Commits the finished step to the image's position so the next animation starts from
			// there. With radius 15 the offsets move the image from (0,0) to (-15,-15), (0,-30),
			// (15,-15) and back to (0,0).
			if (currentIndex == 0) {
				image.offsetLeftAndRight(-getRadius());
				image.offsetTopAndBottom(-getRadius());
			} else if (currentIndex == 1) {
				image.offsetLeftAndRight(getRadius());
				image.offsetTopAndBottom(-getRadius());
			} else if (currentIndex == 2) {
				image.offsetLeftAndRight(getRadius());
				image.offsetTopAndBottom(getRadius());
			} else if (currentIndex == 3) {
				image.offsetLeftAndRight(-getRadius());
				image.offsetTopAndBottom(getRadius());
			}

			currentIndex++;
			if (currentIndex >= pos.size()) {
				currentIndex = 0;
			}
			TAnimPos tempTAnimPos = pos.get(currentIndex);
			mTranslateAnimation = new TranslateAnimation(0,
					tempTAnimPos.getToX(), 0, tempTAnimPos.getToY());
			mTranslateAnimation.setDuration(150);
			mTranslateAnimation.setFillAfter(true);
			mTranslateAnimation.setFillBefore(false);
			// Re-attaching al chains each step to the next, and nothing in this class stops the
			// loop.
			mTranslateAnimation.setAnimationListener(al);

			image.startAnimation(mTranslateAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private ArrayList<TranslateAnimation> flowQueryAnim(int radius,
			int jingdu, int timemills) {
		// With radius 12 and jingdu 10, jingdu becomes 2 and stepLength 6, giving targets (12,0)
		// and (6,108), since y is radius squared minus x squared.
		if (jingdu < 0 || jingdu > 360) {
			jingdu = 360;
		}
		jingdu = jingdu / 4;
		ArrayList<TranslateAnimation> AnimList = new ArrayList<TranslateAnimation>();
		int stepLength = radius / jingdu;

		for (int i = 0; i < jingdu; i++) {
			int x = radius - i * stepLength;
			int y = radius * radius - x * x;
			TranslateAnimation animT = new TranslateAnimation(0, x, 0, y);
			AnimList.add(animT);
		}
		return AnimList;
	}

	/**
	 * The targets go up-left, up-right, down-right, down-left, and onAnimationEnd applies the same
	 * offsets per index, so both must change together.
	 */
	private void initAmimData() {
		flowQueryAnim(12, 10, 1500);
		TAnimPos tanimPos = new TAnimPos();
		tanimPos.setFromX(0);
		tanimPos.setToX(-getRadius());
		tanimPos.setFromY(0);
		tanimPos.setToY(-getRadius());
		pos.add(tanimPos);

		TAnimPos tanimPos1 = new TAnimPos();
		tanimPos1.setFromX(0);
		tanimPos1.setToX(getRadius());
		tanimPos1.setFromY(0);
		tanimPos1.setToY(-getRadius());
		pos.add(tanimPos1);

		TAnimPos tanimPos2 = new TAnimPos();
		tanimPos2.setFromX(0);
		tanimPos2.setToX(getRadius());
		tanimPos2.setFromY(0);
		tanimPos2.setToY(getRadius());
		pos.add(tanimPos2);

		TAnimPos tanimPos3 = new TAnimPos();
		tanimPos3.setFromX(0);
		tanimPos3.setToX(-getRadius());
		tanimPos3.setFromY(0);
		tanimPos3.setToY(getRadius());
		pos.add(tanimPos3);
	}

	private class TAnimPos {
		private int fromX;
		private int toX;
		private int fromY;
		private int toY;

		public TAnimPos() {
		}

		public TAnimPos(int fromX, int toX, int fromY, int toY) {
			this.fromX = fromX;
			this.toX = toX;
			this.fromY = fromY;
			this.toY = toY;
		}

		public int getFromX() {
			return fromX;
		}

		public void setFromX(int fromX) {
			this.fromX = fromX;
		}

		public int getToX() {
			return toX;
		}

		public void setToX(int toX) {
			this.toX = toX;
		}

		public int getFromY() {
			return fromY;
		}

		public void setFromY(int fromY) {
			this.fromY = fromY;
		}

		public int getToY() {
			return toY;
		}

		public void setToY(int toY) {
			this.toY = toY;
		}
	}

	/**
	 * The Handler binds to the constructing thread's looper, normally the UI thread, so
	 * runShowRefresh runs there.
	 */
	private Handler mHandler = new Handler();
}
