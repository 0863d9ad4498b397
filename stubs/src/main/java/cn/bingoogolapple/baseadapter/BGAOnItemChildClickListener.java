/*
 * Stand-in of BGABaseAdapter's item-child click listener (the library is not served by the registry): a working
 * replacement written from the app's callers. BGARecyclerViewAdapter calls it when a child view that the adapter
 * registered with BGAViewHolderHelper.setItemChildClickListener(viewId) is clicked.
 */
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildClickListener {
    /** parent is the RecyclerView, childView the clicked child, position the index in the adapter's data. */
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
