package com.obvavia.opera.enums;

/**
 * The kinds of records that own images, links, notes and user data. toString gives the number,
 * since the provider appends the type to its SQL.
 */
public enum ParentType {
	Event(2), Item(3), SubItem(4), Vendor(6), VendorItem(7), Sponsor(20), List(80), FeaturedContent(90);

	private final int value;

	private ParentType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static ParentType fromValue(int value) {
		for (ParentType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
