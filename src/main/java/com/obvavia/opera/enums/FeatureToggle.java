package com.obvavia.opera.enums;

/**
 * User-data features that the skin switches on per record type.
 */
public enum FeatureToggle {
	FavoritesEnabled, RatingsEnabled, VotesEnabled, TotalFavoritesEnabled, TotalVotesEnabled, AvgRatingEnabled
}
