/*
 * Checks InternalKeyword's discovery and comparison helpers. These find keyword classes by a
 * classpath prefix, describe a keyword class's methods as JSON entries, and list the
 * AfterTestCaseExecution implementations. compareValue compares two values as numbers when it can
 * and as text otherwise. SampleHook gives the hook scan a known class to find.
 */
package com.fpt.ivs.at.core.keywords.corekeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.interfaces.AfterTestCaseExecution;
import com.fpt.ivs.at.core.object.Result;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

class InternalKeywordTest {
	InternalKeyword kw = new InternalKeyword();

	/**
	 * A linear search of the entries by their name field. It returns null when nothing matches, so
	 * a later call on the result fails with NullPointerException.
	 */
	private static JsonObject find(JsonArray arr, String name) {
		for (JsonElement e : arr) {
			if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	void classpathSearchListsKeywordClasses() {
		JsonArray found = kw.getAvailableClasspath("com.fpt.ivs.at.core.keywords.corekeyword.Ver");
		// The prefix may stop partway through a class name: Ver finds VerifyKeyword and only that
		// class.
		assertEquals("[\"com.fpt.ivs.at.core.keywords.corekeyword.VerifyKeyword\"]", found.toString());
		assertTrue(kw.getAvailableClasspath("com.fpt.ivs.at.core.keywords.").toString()
				.contains("com.fpt.ivs.at.core.keywords.apikeyword.APIRequestKeyword"));
		// A prefix with no dot finds nothing.
		assertEquals(0, kw.getAvailableClasspath("nodot").size());
	}

	@Test
	void keywordListFromClass() throws Exception {
		JsonArray list = kw.generateKeywordListFromClasspath("com.fpt.ivs.at.core.keywords.apikeyword.APIRequestKeyword");
		// Each entry is named by the method name and its simple parameter type names. The
		// repository object parameter is listed under objRepo as target1.
		JsonObject send = find(list, "sendRequest(WebServiceObject)");
		assertEquals("[{\"name\":\"target1\",\"type\":\"WebServiceObject\",\"defaultValue\":\"\"}]", send.get("objRepo").toString());
		assertEquals("ResponseObject", send.getAsJsonObject("output").get("type").getAsString());
		JsonObject header = find(list, "getResponseHeader(ResponseObject, String)");
		assertEquals(2, header.getAsJsonArray("params").size());
		assertEquals("param2", header.getAsJsonArray("params").get(1).getAsJsonObject().get("name").getAsString());

		JsonArray util = kw.generateKeywordListFromClasspath("com.fpt.ivs.at.core.keywords.corekeyword.UtilitiesKeyword");
		JsonObject cell = find(util, "getCellValueByColumnIndex(TestDataObject, Integer, Integer)");
		assertEquals("getCellValueByColumnIndex", cell.get("keywordMethod").getAsString());
		// The third parameter, an Integer, has the default value 0.
		assertEquals("0", cell.getAsJsonArray("params").get(2).getAsJsonObject().get("defaultValue").getAsString());
		// Static keyword methods are listed too.
		assertNotNull(find(util, "getAllValuesFromJsonString(String, String)"));
		assertThrows(ClassNotFoundException.class, () -> kw.generateKeywordListFromClasspath("no.such.Keyword"));
	}

	@Test
	void afterTestCaseHooksAreFound() {
		JsonObject hook = find(kw.getAvailableAfterTcExecutionKw(), SampleHook.class.getName());
		// The hook's uuid is its fully qualified class name, its method is execute, and its second
		// parameter type is Result.
		assertEquals(SampleHook.class.getName(), hook.get("uuid").getAsString());
		assertEquals("execute", hook.get("keywordMethod").getAsString());
		assertEquals("Result", hook.getAsJsonArray("params").get(1).getAsJsonObject().get("type").getAsString());
	}

	@Test
	void compareValue() throws Exception {
		// The values are compared as numbers: compared as text, 3 would sort after 10.
		assertTrue(kw.compareValue("3", "<", "10"));
		// Both sides are trimmed before the numeric comparison, so 2.50 equals 2.5.
		assertTrue(kw.compareValue(" 2.50 ", "=", "2.5"));
		assertTrue(kw.compareValue("b", ">", "a"));
		// When one side is not a number, both sides are compared as text, so 3 is greater than 10a
		// because 3 sorts after 1.
		assertTrue(kw.compareValue("3", ">", "10a"));
		assertFalse(kw.compareValue("-1", ">=", "0"));
		// An unknown operator throws.
		assertThrows(RuntimeException.class, () -> kw.compareValue("1", "<>", "2"));
	}
}

class SampleHook implements AfterTestCaseExecution {
	@Override
	public void execute(Map<String, String> testData, Result result) {
	}
}
