package com.uab.quickactionpopup;

/** Stand-in for the quick-action popup's item (com.uab.quickactionpopup, not served): an id and a title. */
public class ActionItem {
	int actionId;
	String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}
}
