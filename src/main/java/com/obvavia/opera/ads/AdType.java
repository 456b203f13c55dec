/*
 * The kinds of ad a request can ask for; AdManager answers BANNER_BOTTOM with a banner and ANY or
 * INTERSTITIAL with an interstitial.
 */
package com.obvavia.opera.ads;

public enum AdType {
	ANY, INTERSTITIAL, BANNER_BOTTOM
}
