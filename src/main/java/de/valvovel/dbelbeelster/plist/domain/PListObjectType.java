package de.valvovel.dbelbeelster.plist.domain;

/**
 * The kinds of plist nodes, one for each element a value can be written as.
 */
public enum PListObjectType {
	DICT, ARRAY, STRING, INTEGER, REAL, DATE, TRUE, FALSE
}
