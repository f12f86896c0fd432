package com.fpt.ivs.at.core.utilities;

import com.fpt.ivs.at.core.Constants;

import java.util.Objects;

import org.openqa.selenium.WebDriver;

/**
 * Keyword checks. Each returns quietly when it holds and throws KeywordAssertionException when it
 * does not.
 */
public class KeywordAssertion {

	/**
	 * msgWhenTrue tells what was expected, msgWhenFalse what was found instead.
	 */
	public static void assertConditionFulfilled(boolean condition, String msgWhenTrue, String msgWhenFalse) {
		check(Constants.CONDITION_CHECK, condition, msgWhenTrue, msgWhenFalse);
	}

	/**
	 * Null-safe: two nulls are equal.
	 */
	public static void assertEqual(String actual, String expected) {
		check(Constants.EQUAL_CHECK, Objects.equals(actual, expected), "\"" + expected + "\"", "\"" + actual + "\"");
	}

	public static void assertNotEqual(String actual, String avoid) {
		check(Constants.EQUAL_CHECK, !Objects.equals(actual, avoid), "a value other than \"" + avoid + "\"", "\"" + actual + "\"");
	}

	public static void assertIsNotNull(Object value, String msgWhenNotNull, String msgWhenNull) {
		check(Constants.NULL_CHECK, value != null, msgWhenNotNull, msgWhenNull);
	}

	public static void assertDriverExist(WebDriver driver) {
		check(Constants.DRIVER_EXIST_CHECK, driver != null, "a driver session", "no driver session: start one first");
	}

	private static void check(String checkType, boolean condition, String expectedMessage, String actualMessage) {
		if (!condition) {
			throw new KeywordAssertionException(checkType, expectedMessage, actualMessage);
		}
	}
}
