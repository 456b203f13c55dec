/*
 * Holds one RSS item's title, link and image URL; Feed.load fills them, and any element the item
 * lacked stays null.
 */
package com.obvavia.opera.models;

/**
 * One item of an RSS feed.
 */
public class Story {

	private String title;
	private String link;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
