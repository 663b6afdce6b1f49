package com.ixbenex.cloudphone;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What the contacts area's tests share. */
public final class ContactsArea {
	private ContactsArea() {
	}

	/** Each row as the list shows it: its header when shown, and its name. */
	public static String rows(ListView list, int header, int name) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : new int[] { header, name }) {
				View view = row.findViewById(id);
				if (view != null && shown(view, row)) {
					text.append(text.length() == 0 ? "" : " ").append(((TextView) view).getText());
				}
			}
			rows.add(text.toString());
		}
		return rows.toString();
	}

	private static boolean shown(View view, View row) {
		for (View each = view; each != row; each = (View) each.getParent()) {
			if (each.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return row.getVisibility() == View.VISIBLE;
	}

	/** Ticks (or unticks) a row's check box. */
	public static void tick(ListView list, int row, int box) {
		list.getAdapter().getView(row, null, list).findViewById(box).performClick();
	}
}
