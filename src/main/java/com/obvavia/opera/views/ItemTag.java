package com.obvavia.opera.views;

/**
 * What a featured row opens: its type, record id, title and link.
 */
public class ItemTag {
	public int type;
	public long id;
	public String title;
	public String link;
}
