package com.obvavia.opera.enums;

/**
 * The provider's URI kinds, in the order they are registered; the matcher code is the ordinal.
 */
public enum UriType {
	Ads, Assets, Asset, Event, DataTypeList, DataTypeListForParent, DetailContentControls, EventInfo,
	EventWithItemInfo, Featured, Feedinator, Feeds, FeedType, GenericListItem, Instances, Instance, Item,
	Links, Locations, MenuItems, MenuItemsSubMenu, MenuItemsSliding, Note, PushMessageTopics, ScavengerList,
	ScavengerItem, Settings, Sponsor, Sql, Stories, Story, SubItem, Ticker, TiledMap, TiledMapAnnotations,
	TiledMapFlags, TiledMapLayers, TiledMapLayer, TiledMapSearch, TimeIntervals, Timespan, TimespanForParent,
	UserData, UserDataTotals, Vendor, VendorItem, Weather, Image, ImageAssociations,
	/** An address the matcher does not know. */
	Unknown;

	public static UriType fromOrdinal(int ordinal) {
		if (ordinal < 0 || ordinal >= Unknown.ordinal()) {
			return Unknown;
		}
		return values()[ordinal];
	}
}
