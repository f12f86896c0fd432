/*
 * Relative placements between elements: sides, corners, shared axes, containment, outside.
 */
package com.fpt.ivs.akaAT.common;

public enum Position {
	ABOVE,
	BELLOW,
	LEFT,
	RIGHT,
	ABOVE_LEFT,
	ABOVE_RIGHT,
	BELLOW_LEFT,
	BELLOW_RIGHT,
	SAME_X,
	SAME_Y,
	SAME,
	INSIDE,
	OUTSIDE
}
