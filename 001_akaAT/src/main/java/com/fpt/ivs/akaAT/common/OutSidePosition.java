/*
 * Four sides on which one element can lie relative to another.
 */
package com.fpt.ivs.akaAT.common;

public enum OutSidePosition {
	ABOVE,
	BELLOW,
	LEFT,
	RIGHT
}
