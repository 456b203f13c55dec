package com.obvavia.opera.enums;

/**
 * Extra record features that the skin switches on per record type.
 */
public enum ItemFeature {
	UseNotes, ShowOnMap
}
