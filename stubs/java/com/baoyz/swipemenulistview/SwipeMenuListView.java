package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the swipe menu list (com.baoyz.swipemenulistview, the app's customised copy, not
 * served): a ListView whose rows are SwipeMenuLayouts. A horizontal swipe on a row opens its menu
 * (onSwipeStart fires first, with the touched row as getTouchView(), so callers can show or hide
 * items by tag); a tap on a menu item closes the menu and calls onMenuItemClick with the row's
 * adapter position, the row's menu and the item's index. The swipe listener gets list positions
 * (headers counted), and onSwipeEnd gets -1 when the swipe leaves the menu closed.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private static final int GESTURE_UNDECIDED = 0;
	private static final int GESTURE_SWIPE = 1;
	private static final int GESTURE_OTHER = 2;
	private static final int GESTURE_SWALLOWED = 3;

	SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private boolean isTouchOutsideClose;
	private SwipeMenuLayout touchView;
	private SwipeMenuLayout openView;
	private int touchPosition = INVALID_POSITION;
	private int gesture;
	private float downX;
	private float downY;
	private float startOffset;
	private int touchSlop;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	/** When true, a touch outside the open menu's row only closes the menu. */
	public void setIsTouchOutsideClose(boolean isTouchOutsideClose) {
		this.isTouchOutsideClose = isTouchOutsideClose;
	}

	/** The row last touched, or last opened by smoothOpenMenu. */
	public SwipeMenuLayout getTouchView() {
		return touchView;
	}

	/** Opens the menu of the row at this list position, when that row is on screen. */
	public void smoothOpenMenu(int position) {
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child instanceof SwipeMenuLayout) {
			if (openView != null && openView != child) {
				openView.smoothCloseMenu();
			}
			touchPosition = position;
			touchView = (SwipeMenuLayout) child;
			openView = touchView;
			touchView.smoothOpenMenu();
		}
	}

	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	void menuItemClicked(SwipeMenuLayout layout, int index) {
		layout.smoothCloseMenu();
		if (openView == layout) {
			openView = null;
		}
		if (onMenuItemClickListener != null) {
			onMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			gesture = GESTURE_UNDECIDED;
			touchPosition = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(touchPosition - getFirstVisiblePosition());
			SwipeMenuLayout touched = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			if (openView != null && openView != touched && openView.isOpen()) {
				openView.smoothCloseMenu();
				openView = null;
				if (isTouchOutsideClose) {
					gesture = GESTURE_SWALLOWED;
					return true;
				}
			}
			touchView = touched;
			break;
		case MotionEvent.ACTION_MOVE:
			if (gesture == GESTURE_SWALLOWED) {
				return true;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (gesture == GESTURE_UNDECIDED && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
				if (touchView != null && Math.abs(dx) > Math.abs(dy)) {
					gesture = GESTURE_SWIPE;
					startOffset = touchView.getOffset();
					if (onSwipeListener != null) {
						onSwipeListener.onSwipeStart(touchPosition);
					}
					// the list and the row's views drop this gesture: no click, long press or scroll
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else {
					gesture = GESTURE_OTHER;
				}
			}
			if (gesture == GESTURE_SWIPE) {
				touchView.swipeTo(startOffset + dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (gesture == GESTURE_SWALLOWED) {
				return true;
			}
			if (gesture == GESTURE_SWIPE) {
				gesture = GESTURE_UNDECIDED;
				touchView.settle();
				openView = touchView.isOpen() ? touchView : null;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchView.isOpen() ? touchPosition : -1);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
