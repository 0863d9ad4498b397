/*
 * The app's photo grid (missing from the first commit), written from its callers: a grid, three columns, of photo
 * paths or URLs. When editable, each photo has a delete mark and, with plusEnable, an add cell follows the photos
 * while there are fewer than maxItemCount (9 unless set); when also sortable, a long press drags a photo to another
 * place. Taps and moves go to the Delegate. Editable, plusEnable and sortable start off, so a grid that is only
 * given data (as on the refund details screen) just shows the photos; the editing screens turn them on.
 */
package com.wt.meihekou.utils.bga;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wt.meihekou.R;

import java.util.ArrayList;

public class BGASortableNinePhotoLayout extends RecyclerView {
    private static final int SPAN_COUNT = 3;
    private ArrayList<String> mData = new ArrayList<>();
    private int mMaxItemCount = 9;
    private boolean mEditable;
    private boolean mPlusEnable;
    private boolean mSortable;
    private Delegate mDelegate;
    private final PhotoAdapter mAdapter = new PhotoAdapter();

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        setAdapter(mAdapter);
        new ItemTouchHelper(new SortCallback()).attachToRecyclerView(this);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
        mAdapter.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        mAdapter.notifyDataSetChanged();
    }

    public void setPlusEnable(boolean plusEnable) {
        mPlusEnable = plusEnable;
        mAdapter.notifyDataSetChanged();
    }

    public void setSortable(boolean sortable) {
        mSortable = sortable;
    }

    /** The photos shown (the list itself, not a copy). */
    public ArrayList<String> getData() {
        return mData;
    }

    public void setData(ArrayList<String> data) {
        mData = data != null ? data : new ArrayList<String>();
        mAdapter.notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<String> data) {
        if (data != null) {
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        mData.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    /** The number of photos (the add cell not counted). */
    public int getItemCount() {
        return mData.size();
    }

    private boolean isPlusItem(int position) {
        return position == mData.size();
    }

    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private static class PhotoHolder extends ViewHolder {
        final ImageView photoIv;
        final TextView deleteTv;

        PhotoHolder(SquareLayout cell, ImageView photoIv, TextView deleteTv) {
            super(cell);
            this.photoIv = photoIv;
            this.deleteTv = deleteTv;
        }
    }

    private class PhotoAdapter extends Adapter<PhotoHolder> implements OnClickListener {
        @Override
        public int getItemCount() {
            boolean plus = mEditable && mPlusEnable && mData.size() < mMaxItemCount;
            return mData.size() + (plus ? 1 : 0);
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int gap = (int) (4 * context.getResources().getDisplayMetrics().density);
            SquareLayout cell = new SquareLayout(context);
            cell.setPadding(gap, gap, gap, gap);
            ImageView photoIv = new ImageView(context);
            photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoIv.setOnClickListener(this);
            cell.addView(photoIv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView deleteTv = new TextView(context);
            deleteTv.setText("×");
            deleteTv.setTextColor(Color.WHITE);
            deleteTv.setBackgroundColor(0x99000000);
            deleteTv.setGravity(Gravity.CENTER);
            deleteTv.setOnClickListener(this);
            int side = gap * 5;
            cell.addView(deleteTv, new FrameLayout.LayoutParams(side, side, Gravity.TOP | Gravity.END));
            PhotoHolder holder = new PhotoHolder(cell, photoIv, deleteTv);
            photoIv.setTag(holder);
            deleteTv.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            if (isPlusItem(position)) {
                Glide.with(holder.photoIv).clear(holder.photoIv);
                holder.photoIv.setImageResource(R.mipmap.bga_pp_ic_plus);
                holder.deleteTv.setVisibility(GONE);
            } else {
                Glide.with(holder.photoIv).load(mData.get(position)).into(holder.photoIv);
                holder.deleteTv.setVisibility(mEditable ? VISIBLE : GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = ((PhotoHolder) v.getTag()).getAdapterPosition();
            if (mDelegate == null || position == NO_POSITION) {
                return;
            }
            BGASortableNinePhotoLayout layout = BGASortableNinePhotoLayout.this;
            if (isPlusItem(position)) {
                mDelegate.onClickAddNinePhotoItem(layout, v, position, mData);
            } else if (v == ((PhotoHolder) v.getTag()).deleteTv) {
                mDelegate.onClickDeleteNinePhotoItem(layout, v, position, mData.get(position), mData);
            } else {
                mDelegate.onClickNinePhotoItem(layout, v, position, mData.get(position), mData);
            }
        }
    }

    private class SortCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            if (!mEditable || !mSortable || isPlusItem(viewHolder.getAdapterPosition())) {
                return 0;
            }
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(drag, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (isPlusItem(to)) {
                return false;
            }
            mData.add(to, mData.remove(from));
            mAdapter.notifyItemMoved(from, to);
            if (mDelegate != null) {
                mDelegate.onNinePhotoItemExchanged(BGASortableNinePhotoLayout.this, from, to, mData);
            }
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
