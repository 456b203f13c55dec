/*
 * Holds one feed post as plain fields with getters and setters and no logic or checks. Each field
 * keeps Java's default value (0, 0.0 or null) until its setter is called.
 */
package com.obvavia.opera._custom;

/**
 * One post of a Feedinator feed.
 */
public class Item {

	/**
	 * Reads 0 until setId is called, since nothing here assigns a default.
	 */
	private long id;
	private String name;
	private String description;
	private String profileUserName;
	private double latitude;
	private double longitude;
	private int sortId;
	private String url;
	private String imageUrl;
	private String linkName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProfileUserName(String profileUserName) {
		this.profileUserName = profileUserName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

}
