package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a row's swipe menu (com.baoyz.swipemenulistview, the app's customised copy, not
 * served): the items, in the order they were added; a menu click reports the item's index here.
 */
public class SwipeMenu {
	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
