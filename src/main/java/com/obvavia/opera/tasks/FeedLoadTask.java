package com.obvavia.opera.tasks;

import android.os.AsyncTask;

import com.obvavia.opera.models.Feed;
import com.obvavia.opera.models.Story;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the RSS feed it is given and hands back the script that fills the slideshow page's
 * "slides" with each story's title, link and image; null when the feed could not be read.
 */
public class FeedLoadTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected Object doInBackground(Object... feeds) {
		try {
			JSONArray slides = new JSONArray();
			for (Story story : ((Feed) feeds[0]).load()) {
				slides.put(new JSONObject().put("title", story.getTitle())
						.put("link", story.getLink()).put("image", story.getImage()));
			}
			return "slides = " + slides.toString() + ";";
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
