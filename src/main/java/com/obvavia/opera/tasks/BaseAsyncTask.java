package com.obvavia.opera.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.R;
import com.obvavia.opera.models.Feed;
import com.obvavia.opera.models.Story;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Fetches the RSS feeds it is given into StoryCache, under each feed's id, and hands back
 * Boolean.TRUE when a story came that was not cached before.
 */
public class BaseAsyncTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected Object doInBackground(Object... feeds) {
		Context context = EventApplication.getInstance();
		ContentResolver resolver = context.getContentResolver();
		Uri storyUri = Uri.parse("content://" + context.getPackageName() + "/"
				+ context.getString(R.string.story_path).replace("#", "0"));
		boolean newStories = false;
		for (Object object : feeds) {
			Feed feed = (Feed) object;
			Vector<Story> stories;
			try {
				stories = feed.load();
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			String[] feedId = { Long.toString(feed.getId()) };
			Set<String> cached = new HashSet<String>();
			Cursor cursor = resolver.query(
					Uri.parse("content://" + context.getPackageName() + "/"
							+ context.getString(R.string.stories_path)),
					new String[] { "StoryCache.Link" }, "StoryCache.FeedID = ?", feedId, null);
			while (cursor.moveToNext()) {
				cached.add(cursor.getString(0));
			}
			cursor.close();
			resolver.delete(storyUri, "FeedID = ?", feedId);
			for (Story story : stories) {
				ContentValues values = new ContentValues();
				values.put("FeedID", feed.getId());
				values.put("Title", story.getTitle());
				values.put("Link", story.getLink());
				resolver.insert(storyUri, values);
				newStories |= !cached.contains(story.getLink());
			}
		}
		return newStories;
	}

}
