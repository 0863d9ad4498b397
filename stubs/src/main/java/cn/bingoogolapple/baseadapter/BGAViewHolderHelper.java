/*
 * Stand-in of BGABaseAdapter's view-holder helper (the library is not served by the registry): a working
 * replacement written from the app's callers. It finds (and caches) the views of one item, sets texts and
 * visibility, and wires child views whose clicks and long clicks go to the adapter's item-child listeners with
 * (RecyclerView, child view, position in the adapter's data).
 */
package cn.bingoogolapple.baseadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BGAViewHolderHelper implements View.OnClickListener, View.OnLongClickListener {
    private final BGARecyclerViewAdapter<?> mAdapter;
    private final BGARecyclerViewHolder mHolder;
    private final SparseArray<View> mViews = new SparseArray<>();

    BGAViewHolderHelper(BGARecyclerViewAdapter<?> adapter, BGARecyclerViewHolder holder) {
        mAdapter = adapter;
        mHolder = holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mHolder.itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public BGAViewHolderHelper setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public BGAViewHolderHelper setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public void setItemChildClickListener(int viewId) {
        getView(viewId).setOnClickListener(this);
    }

    public void setItemChildLongClickListener(int viewId) {
        getView(viewId).setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BGAOnItemChildClickListener listener = mAdapter.getOnItemChildClickListener();
        int position = mAdapter.dataPosition(mHolder);
        if (listener != null && position != -1) {
            listener.onItemChildClick(mAdapter.mRecyclerView, v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        BGAOnItemChildLongClickListener listener = mAdapter.mOnItemChildLongClickListener;
        int position = mAdapter.dataPosition(mHolder);
        return listener != null && position != -1 && listener.onItemChildLongClick(mAdapter.mRecyclerView, v, position);
    }
}
