package com.obvavia.opera.enums;

/**
 * App-wide switches of the skin settings.
 */
public enum AppSetting {
	HideTitles, TickerEnabled
}
