/*
 * Maps a data-source position to the row view a ListView currently has on screen, or null when
 * that row is scrolled out of view.
 */
package com.ixbenex.cloudphone.util;

import android.view.View;
import android.widget.ListView;

public class ListViewUtil {
    /**
     * 根据数据源position获取ListView中当前可见的item
     * @param pos 数据源position
     * @param listView listView实例
     * @return position对应的item view，不在可见范围内时返回null
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
 
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return null;
        } else {
            int childIndex = pos - firstListItemPosition;
            if (listView.getHeaderViewsCount() > 0){
                // Header rows take child slots, so their count is added: pos 12 with first visible
                // 10 gives child 2, or child 3 with one header.
                childIndex = pos - firstListItemPosition + listView.getHeaderViewsCount();
            }
            return listView.getChildAt(childIndex);
        }
    }

}
