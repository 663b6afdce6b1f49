package com.baoyz.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The call log, IM, meeting and payroll lists show or hide menu items by tag when a swipe starts,
 * and act on the index of the item tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SwipeMenuListViewTest {
	private View tagged;
	private int clickedPosition = -1;
	private int clickedIndex = -1;

	@Test
	public void swipeShowsTheRowMenuWithItsItemsFoundByTag() {
		final Activity activity = Robolectric.setupActivity(Activity.class);
		final SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
				deleteItem.setWidth(list.dp2px(90));
				deleteItem.setTitle(android.R.string.cancel);
				deleteItem.setTag("DEL");
				menu.addMenuItem(deleteItem);
			}
		});
		list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				tagged = list.getTouchView().findViewWithTag("DEL");
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clickedPosition = position;
				clickedIndex = index;
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		float y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 400, y);
		touch(list, MotionEvent.ACTION_MOVE, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);

		assertNotNull(tagged);
		tagged.performClick();
		assertEquals(1, clickedPosition);
		assertEquals(0, clickedIndex);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
