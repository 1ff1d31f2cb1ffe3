package com.example.supermarket.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Host glue: the device's media provider, which the platform asks (MediaStore.scanFile) to turn
 * the file that an image-capture intent names into a content Uri; the camera then writes the
 * picture into the file behind that Uri (file(uri)). Register with
 * Robolectric.setupContentProvider(HostMediaProvider.class, "media").
 */
public class HostMediaProvider extends ContentProvider {

	/**
	 * Uri number n maps to files.get(n - 1). The first scan answers .../file/1 and the second
	 * answers .../file/2.
	 */
	private final List<String> files = new ArrayList<String>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Any other method gets an empty Bundle back.
		if ("scan_file".equals(method)) {
			files.add(arg);
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
		}
		return out;
	}

	/** The file behind a Uri that this provider answered. */
	public File file(Uri uri) {
		// A Uri this provider did not hand out fails, with either NumberFormatException or
		// IndexOutOfBoundsException.
		return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports image/jpeg, whatever the file holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
