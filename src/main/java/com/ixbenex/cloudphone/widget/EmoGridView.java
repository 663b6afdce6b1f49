/*
 * Builds a ViewPager of emoji pages from Emoparser's list: setAdapter fixes the total and page
 * count, the pager adapter creates one GridView per page, and each page's PageAdapter shows that
 * page's slice of the list followed by a delete key. Clicks are turned into list positions and
 * passed to the listener set through setOnEmoGridViewItemClick.
 */
package com.ixbenex.cloudphone.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixbenex.cloudphone.util.Emoparser;

/**
 * 表情面板：可左右翻页，每页最多20个表情，表情之后一格是删除键。
 * 点击回调 onItemClick(facesPos, viewIndex)：viewIndex 为页号，facesPos = 页号 * 20 + 页内位置，
 * 所以删除键的 facesPos 是 (页号 + 1) * 20，最后一页则等于表情总数。
 */
public class EmoGridView extends ViewPager {

	private static final int PAGE_SIZE = 20;
	private static final int COLUMNS = 7;

	public interface OnEmoGridViewItemClick {
		void onItemClick(int facesPos, int viewIndex);
	}

	private OnEmoGridViewItemClick onEmoGridViewItemClick;

	public EmoGridView(Context context) {
		super(context);
	}

	public EmoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEmoGridViewItemClick(OnEmoGridViewItemClick onEmoGridViewItemClick) {
		this.onEmoGridViewItemClick = onEmoGridViewItemClick;
	}

	/**
	 * 按 Emoparser 的表情列表生成各页
	 */
	public void setAdapter() {
		final int total = Emoparser.getInstance().getResIdList().length;
		// Ceiling division: 45 entries make 3 pages; an empty list makes no pages.
		final int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int page) {
				GridView grid = new GridView(getContext());
				grid.setNumColumns(COLUMNS);
				grid.setGravity(Gravity.CENTER);
				// The last page holds only what is left, e.g. 45 - 2 * 20 = 5 entries.
				grid.setAdapter(new PageAdapter(page, Math.min(PAGE_SIZE, total - page * PAGE_SIZE)));
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (onEmoGridViewItemClick != null) {
							// Clicks are dropped while no listener is set.
							onEmoGridViewItemClick.onItemClick(page * PAGE_SIZE + position, page);
						}
					}
				});
				// The pager expects instantiateItem to add the view itself; the same view is
				// returned as the key that isViewFromObject compares.
				container.addView(grid);
				return grid;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * 一页：count 个表情加一个删除键
	 */
	private class PageAdapter extends BaseAdapter {
		private final int page;
		private final int count;

		PageAdapter(int page, int count) {
			this.page = page;
			this.count = count;
		}

		@Override
		public int getCount() {
			// One extra cell after the entries for the delete key.
			return count + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(24);
				// Styling is set only when a cell is first created, and reused cells keep it;
				// padding is in pixels, text size in sp.
				tv.setPadding(0, 8, 0, 8);
			}
			if (position == count) {
				tv.setText("⌫");
			} else {
				int code = Emoparser.getInstance().getResIdList()[page * PAGE_SIZE + position];
				// Each list value is used as a Unicode code point; toChars also handles code
				// points above the 16-bit range.
				tv.setText(new String(Character.toChars(code)));
			}
			return tv;
		}
	}
}
