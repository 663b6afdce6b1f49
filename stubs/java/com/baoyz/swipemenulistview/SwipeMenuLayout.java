package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for a swipe list row (com.baoyz.swipemenulistview, the app's customised copy, not
 * served): the adapter's row view with the menu's item views beside it on the right, out of sight.
 * Swiping moves both to the left, which brings the menu in. Each item view carries its item's tag,
 * so findViewWithTag on the row finds it.
 */
public class SwipeMenuLayout extends FrameLayout {
	private View contentView;
	private LinearLayout menuView;
	SwipeMenu menu;
	int position;
	private boolean open;
	private float offset;
	private ValueAnimator animator;

	SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
		super(contentView.getContext());
		this.menu = menu;
		menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		for (int i = 0; i < menu.items.size(); i++) {
			menuView.addView(createItemView(menu.items.get(i), i, listView));
		}
		setContentView(contentView);
	}

	private View createItemView(SwipeMenuItem item, final int index, final SwipeMenuListView listView) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackground(item.background);
		view.setTag(item.tag);
		if (item.icon != null) {
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(item.icon);
			view.addView(icon);
		}
		if (item.title != null) {
			TextView title = new TextView(getContext());
			title.setText(item.title);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(item.titleColor);
			if (item.titleSize > 0) {
				title.setTextSize(item.titleSize);
			}
			view.addView(title);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.menuItemClicked(SwipeMenuLayout.this, index);
			}
		});
		return view;
	}

	View getContentView() {
		return contentView;
	}

	/** Puts the adapter's row view in, in place of the one before when the adapter made a new one. */
	void setContentView(View view) {
		if (view == contentView) {
			return;
		}
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		addView(view);
		swipeTo(offset);
	}

	boolean isOpen() {
		return open;
	}

	float getOffset() {
		return offset;
	}

	/** Moves the row to the given offset (0 closed, minus the menu width open). */
	void swipeTo(float to) {
		offset = Math.max(-menuView.getWidth(), Math.min(0, to));
		contentView.setTranslationX(offset);
		menuView.setTranslationX(menuView.getWidth() + offset);
	}

	/** After a swipe: opens when more than half of the menu is in, else closes. */
	void settle() {
		open = offset < -menuView.getWidth() / 2f;
		animateToState();
	}

	void smoothOpenMenu() {
		open = true;
		animateToState();
	}

	void smoothCloseMenu() {
		open = false;
		animateToState();
	}

	void closeMenu() {
		if (animator != null) {
			animator.cancel();
		}
		open = false;
		swipeTo(0);
	}

	/** The end point is worked out on every frame, as menu items may be shown or hidden meanwhile. */
	private void animateToState() {
		if (animator != null) {
			animator.cancel();
		}
		final float from = offset;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float to = open ? -menuView.getWidth() : 0;
				swipeTo(from + (to - from) * animation.getAnimatedFraction());
			}
		});
		animator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (animator == null || !animator.isRunning()) {
			swipeTo(open ? -menuView.getWidth() : offset);
		}
	}
}
