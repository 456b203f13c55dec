/*
 * Shows the ticker stories' titles as one line in the container's ticker_text view; start fills
 * the text, selects the view and sets running, while update only replaces the text.
 */
package com.obvavia.opera.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.models.Story;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Scrolls the titles of the ticker stories through the ticker container.
 */
public class TickerView {

	private final TextView textView;
	private boolean running;

	public TickerView(Context context, View container, int textColor) {
		textView = (TextView) container.findViewById(R.id.ticker_text);
		textView.setTextColor(textColor);
	}

	public boolean isRunning() {
		return running;
	}

	public void start(Vector<Story> stories) {
		update(stories);
		// Selection is what lets the text scroll when the view uses marquee ellipsizing.
		textView.setSelected(true);
		running = true;
	}

	public void update(Vector<Story> stories) {
		List<String> titles = new ArrayList<String>();
		for (Story story : stories) {
			titles.add(story.getTitle());
		}
		// Titles Tosca and Aida give "Tosca  •  Aida"; an empty vector gives empty text.
		textView.setText(TextUtils.join("  \u2022  ", titles));
	}

}
