/*
 * Records a vote for one record, identified by parent id and type, in the userdata path of the
 * content provider. vote updates the record's row or inserts one, then passes the written values
 * to the listener.
 */
package com.obvavia.opera.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.obvavia.opera.R;
import com.obvavia.opera.enums.ParentType;
import com.obvavia.opera.util.NetworkUtils;

/**
 * Stores a vote for one record in its UserData row and tells the listener what changed.
 */
public class VoteController {

	public interface VoteListener {
		void onValuesChanged(ContentValues contentValues);
	}

	private final Context context;
	private final ParentType parentType;
	private final long parentId;
	private final VoteListener listener;

	public VoteController(Context context, ParentType parentType, long parentId,
			VoteListener listener) {
		this.context = context;
		this.parentType = parentType;
		this.parentId = parentId;
		this.listener = listener;
	}

	public void vote() {
		ContentValues values = new ContentValues();
		values.put("ParentID", parentId);
		values.put("ParentType", parentType.getValue());
		values.put("Vote", 1);
		Uri uri = NetworkUtils.contentUri(context, R.string.userdata_path, parentId, parentType);
		ContentResolver resolver = context.getContentResolver();
		// Updating first and inserting only when no row changed keeps one row per record; Vote is
		// always 1, so voting twice leaves it at 1.
		if (resolver.update(uri, values, null, null) == 0) {
			resolver.insert(uri, values);
		}
		if (listener != null) {
			// The listener receives the same values that were written, not a fresh read of the
			// row.
			listener.onValuesChanged(values);
		}
	}

}
