/*
 * Fetches an RSS document over HTTP and turns each item element into a Story. load issues a plain
 * GET through HttpClient and rejects any status other than 200. It then walks the text with a pull
 * parser, opening a Story at each item start tag and adding it at the item end tag. Title, link
 * and image are filled only while a story is open, so channel-level elements are ignored.
 */
package com.obvavia.opera.models;

import android.os.Bundle;
import android.util.Xml;

import com.obvavia.opera.net.HttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.Vector;

/**
 * An RSS feed and the stories it holds.
 */
public class Feed {

	private final long id;
	private final String name;
	private final String url;
	private final boolean useDescription;

	/**
	 * The short form reads titles from title elements and passes an empty category.
	 */
	public Feed(long id, String name, String url, int type) {
		this(id, name, url, type, false, "");
	}

	/**
	 * useDescription takes each story's title from its description; category is not used here.
	 */
	public Feed(long id, String name, String url, int type, boolean useDescription,
			String category) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.useDescription = useDescription;
	}

	public long getId() {
		return id;
	}

	/**
	 * Fetches the feed and reads its items: title, link and the image of an enclosure or
	 * media:content element.
	 */
	public Vector<Story> load() throws IOException {
		Bundle response = new HttpClient().execute(url, null, null, null);
		if (response.getInt("STATUSCODE") != HttpURLConnection.HTTP_OK) {
			throw new IOException("Feed " + name + " answered "
					+ response.getInt("STATUSCODE"));
		}
		Vector<Story> stories = new Vector<Story>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response.getString("RESPONSE")));
			Story story = null;
			// Of the events that are not start tags, only an item end tag matters: it adds the
			// open story and clears it.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event != XmlPullParser.START_TAG) {
					if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
						stories.add(story);
						story = null;
					}
					continue;
				}
				String tag = parser.getName();
				if (tag.equals("item")) {
					story = new Story();
				} else if (story == null) {
					continue;
				} else if (tag.equals(useDescription ? "description" : "title")) {
					// nextText leaves the parser on the element's end tag, so the loop resumes
					// after it.
					story.setTitle(parser.nextText().trim());
				} else if (tag.equals("link")) {
					story.setLink(parser.nextText().trim());
				} else if (tag.equals("enclosure") || tag.equals("content")) {
					// the namespace-aware parser names media:content "content"
					story.setImage(parser.getAttributeValue(null, "url"));
				}
			}
		} catch (XmlPullParserException e) {
			// A malformed document is reported as an IOException, the same type as a failed
			// request.
			throw new IOException("Feed " + name + " is not RSS", e);
		}
		return stories;
	}

}
