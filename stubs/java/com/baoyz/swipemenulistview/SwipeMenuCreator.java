package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe menu factory (com.baoyz.swipemenulistview, the app's customised copy, not
 * served): called once for each row view the list makes, to fill that row's menu.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
