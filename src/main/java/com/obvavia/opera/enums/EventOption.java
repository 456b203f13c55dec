package com.obvavia.opera.enums;

/**
 * Options of event records, read from the skin settings.
 */
public enum EventOption {
	UseItemInfo
}
