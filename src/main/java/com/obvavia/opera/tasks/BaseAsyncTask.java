package com.obvavia.opera.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.R;
import com.obvavia.opera.models.Feed;
import com.obvavia.opera.models.Story;
import com.obvavia.opera.util.NetworkUtils;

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
		Uri storyUri = NetworkUtils.contentUri(context, R.string.story_path, 0);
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
			// A story is new when its feed has no cached row with its link. (The stories address
			// joins Feeds, which has no row for the ticker feed.)
			for (Story story : stories) {
				newStories |= resolver.delete(storyUri, "FeedID = ? AND Link = ?", new String[] {
						feedId[0], String.valueOf(story.getLink()) }) == 0;
			}
			resolver.delete(storyUri, "FeedID = ?", feedId);
			for (Story story : stories) {
				ContentValues values = new ContentValues();
				values.put("FeedID", feed.getId());
				values.put("Title", story.getTitle());
				values.put("Link", story.getLink());
				resolver.insert(storyUri, values);
			}
		}
		return newStories;
	}

}
