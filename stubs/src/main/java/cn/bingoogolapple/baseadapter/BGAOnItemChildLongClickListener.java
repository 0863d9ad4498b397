/*
 * Stand-in of BGABaseAdapter's item-child long-click listener (the library is not served by the registry): a
 * working replacement written from the app's callers. BGARecyclerViewAdapter calls it when a child view registered
 * with BGAViewHolderHelper.setItemChildLongClickListener(viewId) is long-pressed.
 */
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildLongClickListener {
    /** Returns true when the long press was consumed. */
    boolean onItemChildLongClick(ViewGroup parent, View childView, int position);
}
