/*
 * Stand-in for com.jcodecraeer:xrecyclerview, which no registry serves here: a small working
 * RecyclerView with pull to refresh and load more, holding only the members this app calls.
 * Position 0 is the refresh header, then the added header views, then the adapter's items, then
 * the load-more footer. The progress styles are accepted but this stand-in draws plain text.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps the caller's adapter in an inner adapter that shifts its positions past the refresh header
 * and added header views, and an observer moves every item change notice by that same offset.
 * Header and footer views sit in non-recyclable holders and span a full row in a grid layout. A
 * downward drag at the top of the list grows the header to half the drag distance; releasing once
 * that half reaches 120 pixels (a 240 pixel drag) calls refresh(). When scrolling stops with the
 * last visible position at or beyond the item count minus two, onLoadMore runs. The loadingMore,
 * noMore and refreshing flags block repeat calls until loadMoreComplete, setNoMore or
 * refreshComplete clears them.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;
    private static final int TYPE_HEADER_BASE = -2000;
    private static final int PULL_TO_REFRESH = 120;

    private final ArrayList<View> headerViews = new ArrayList<>();
    private final TextView refreshHeader;
    private final TextView footer;
    private LoadingListener loadingListener;
    private Adapter adapter;
    private WrapAdapter wrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float downY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + headerViews.size() + 1, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + headerViews.size() + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + headerViews.size() + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = stateView(context);
        footer = stateView(context);
        showRefreshHeader(0, "");
        footer.setVisibility(GONE);
    }

    private static TextView stateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void showRefreshHeader(int height, String text) {
        refreshHeader.getLayoutParams().height = height;
        refreshHeader.setText(text);
        refreshHeader.setVisibility(height == 0 ? GONE : VISIBLE);
        refreshHeader.requestLayout();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        refreshHeader.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the refresh header at the top and asks the listener for fresh data.
     */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null && !refreshing) {
            refreshing = true;
            scrollToPosition(0);
            showRefreshHeader(ViewGroup.LayoutParams.WRAP_CONTENT, "正在刷新...");
            loadingListener.onRefresh();
        }
    }

    /**
     * Ends a refresh; the list starts anew, so it may load more again.
     */
    public void refreshComplete() {
        refreshing = false;
        showRefreshHeader(0, "");
        setNoMore(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    public void setNoMore(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        footer.setText("没有更多了");
        footer.setVisibility(noMore ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        wrapAdapter = new WrapAdapter();
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshEnabled && !refreshing && downY >= 0 && !canScrollVertically(-1) && e.getRawY() > downY) {
                    int pulled = (int) (e.getRawY() - downY) / 2;
                    showRefreshHeader(pulled, pulled >= PULL_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulledEnough = !refreshing && downY >= 0 && (e.getRawY() - downY) / 2 >= PULL_TO_REFRESH;
                downY = -1;
                if (!refreshing) {
                    showRefreshHeader(0, "");
                }
                if (pulledEnough && !canScrollVertically(-1) && e.getAction() == MotionEvent.ACTION_UP) {
                    refresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingMore || noMore || refreshing || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager.findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 2) {
            loadingMore = true;
            footer.setText("正在加载...");
            footer.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private int headerCount() {
            return headerViews.size() + 1;
        }

        @Override
        public int getItemCount() {
            return headerCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headerCount()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            if (position - headerCount() < adapter.getItemCount()) {
                return adapter.getItemViewType(position - headerCount());
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(footer);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onBindViewHolder(holder, position - headerCount());
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) <= TYPE_REFRESH_HEADER ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View view) {
            super(view);
            setIsRecyclable(false);
        }
    }
}
