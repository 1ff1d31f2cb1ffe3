package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the StickyListHeaders library's list (old package, not served in this form): a
 * ListView that shows the adapter's header view above the first row of each run of rows sharing
 * a header id. Positions, clicks and selection are those of the adapter's rows.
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
				? new HeaderRows((StickyListHeadersAdapter) adapter) : adapter);
	}

	/** A row: the header (shown on the first row of a run) above the adapter's own view. */
	private static class Row extends LinearLayout {
		View header;
		View item;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void set(View newHeader, View newItem) {
			if (newHeader != header) {
				if (header != null) {
					removeView(header);
				}
				header = newHeader;
				if (header != null) {
					addView(header, 0);
				}
			}
			if (newItem != item) {
				if (item != null) {
					removeView(item);
				}
				item = newItem;
				addView(item);
			}
		}
	}

	private static class HeaderRows implements ListAdapter {
		private final StickyListHeadersAdapter rows;

		HeaderRows(StickyListHeadersAdapter rows) {
			this.rows = rows;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
			View item = rows.getView(position, row.item, row);
			View header = row.header;
			boolean first = position == 0 || rows.getHeaderId(position) != rows.getHeaderId(position - 1);
			if (first) {
				header = rows.getHeaderView(position, header, row);
				header.setVisibility(VISIBLE);
			} else if (header != null) {
				header.setVisibility(GONE);
			}
			row.set(header, item);
			return row;
		}

		public boolean areAllItemsEnabled() {
			return rows.areAllItemsEnabled();
		}

		public boolean isEnabled(int position) {
			return rows.isEnabled(position);
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			rows.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			rows.unregisterDataSetObserver(observer);
		}

		public int getCount() {
			return rows.getCount();
		}

		public Object getItem(int position) {
			return rows.getItem(position);
		}

		public long getItemId(int position) {
			return rows.getItemId(position);
		}

		public boolean hasStableIds() {
			return rows.hasStableIds();
		}

		public int getItemViewType(int position) {
			return rows.getItemViewType(position);
		}

		public int getViewTypeCount() {
			return rows.getViewTypeCount();
		}

		public boolean isEmpty() {
			return rows.isEmpty();
		}
	}
}
