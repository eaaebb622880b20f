/*
 * Shows a separate empty view in place of the list whenever the adapter has no items. An observer
 * on the current adapter re-checks the count after full changes, inserts and removes, and swapping
 * adapters moves the observer. Call setEmptyView before items change, since the check does nothing
 * while the empty view is null.
 */
package io.lorravan.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View mEmptyView;
    /**
     * Full-change and item insert or remove notifications refresh the empty view.
     */
    private AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the old adapter before joining the new one, so changes in an adapter
        // no longer shown do not toggle visibility.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);

        // Checked once at once, because a new adapter may already be empty before it sends any
        // change.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null && getAdapter() != null) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            // The list and the empty view always get opposite visibility; with a null adapter or
            // empty view both stay as they are.
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }
}
