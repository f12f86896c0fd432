/*
 * Two-value choice, TEXT or CONTENT_DESC, for callers selecting which text to use.
 */
package com.fpt.ivs.akaAT.common;

public enum TextType {
	TEXT, CONTENT_DESC
}
