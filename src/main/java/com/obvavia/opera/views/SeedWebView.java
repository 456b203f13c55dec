/*
 * A plain WebView subclass that only passes the context through.
 */
package com.obvavia.opera.views;

import android.content.Context;
import android.webkit.WebView;

public class SeedWebView extends WebView {

	public SeedWebView(Context context) {
		super(context);
	}

}
