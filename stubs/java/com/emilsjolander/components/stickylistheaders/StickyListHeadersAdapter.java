package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stand-in for the StickyListHeaders library's adapter (old package, not served in this form):
 * a list adapter that also gives a header view and a header id for each row.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Rows in a run with the same id share one header. */
	long getHeaderId(int position);
}
