/*
 * Two sort directions, ascending and descending, for callers that order values.
 */
package com.fpt.ivs.akaAT.common;

public enum SortType {
	ASCENDING, DESCENDING
}
