package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the StickyListHeaders library (old package): a ListView that shows the adapter's
 * header view above the first row of each run of rows sharing a header id. The header scrolls
 * with its row instead of sticking to the top.
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter
				? new HeadersAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	private static class HeadersAdapter extends BaseAdapter {

		private final StickyListHeadersAdapter delegate;

		HeadersAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return delegate.getCount();
		}

		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		/**
		 * Unlike the library, which reuses the recycled row and its item and header views, this
		 * stub ignores convertView: each call builds a new row and passes null to the delegate for
		 * both views.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
				row.addView(delegate.getHeaderView(position, null, row));
			}
			row.addView(delegate.getView(position, null, row));
			return row;
		}
	}
}
