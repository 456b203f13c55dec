/*
 * Pairs a cell's text view with a URL string kept alongside it.
 */
package com.obvavia.opera.holders;

import android.widget.TextView;

public class TextCellHolder {
	public TextView textView;
	public String url;
}
