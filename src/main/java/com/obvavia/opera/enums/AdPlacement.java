package com.obvavia.opera.enums;

/**
 * Screens that the skin's ad settings can name.
 */
public enum AdPlacement {
	ListPages
}
