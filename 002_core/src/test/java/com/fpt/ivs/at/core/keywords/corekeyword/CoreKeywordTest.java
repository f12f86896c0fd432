/*
 * Exercises VerifyKeyword and UtilitiesKeyword without any driver. The checks cover text, regex
 * and number checks that either pass or throw KeywordAssertionException, the regex, index,
 * substring and date helpers, and the JSON path and XPath readers. The readers' many-value results
 * come back as TestDataObject tables and are read through the count and cell keywords.
 */
package com.fpt.ivs.at.core.keywords.corekeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.object.TestDataObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertionException;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class CoreKeywordTest {
	VerifyKeyword verify = new VerifyKeyword();
	UtilitiesKeyword util = new UtilitiesKeyword();

	@Test
	void verifyKeywordsPassAndFailWithBothMessages() {
		verify.verifyTextEqual("abc", "abc");
		// Two nulls count as equal, so verifyTextNotEqual fails for them below.
		verify.verifyTextEqual(null, null);
		verify.verifyTextNotEqual("abc", "abd");
		// The whole text must match the pattern: a12 passes, but xa12 fails below, so a match
		// inside the text is not enough.
		verify.verifyTextMatchRegex("a12", "a\\d+");
		verify.verifyNumberComparison(2.0, ">=", 2.0);
		verify.verifyNumberComparison(1.5, "<", 2.0);

		KeywordAssertionException ex = assertThrows(KeywordAssertionException.class, () -> verify.verifyTextEqual("abc", "xyz"));
		// A text mismatch is reported as an equality check, while a regex failure below is
		// reported as a condition check.
		assertEquals(Constants.EQUAL_CHECK, ex.getCheckType());
		assertTrue(ex.getMessage().contains("abc") && ex.getMessage().contains("xyz"), ex.getMessage());
		assertThrows(KeywordAssertionException.class, () -> verify.verifyTextNotEqual(null, null));
		ex = assertThrows(KeywordAssertionException.class, () -> verify.verifyTextMatchRegex("xa12", "a\\d+"));
		assertEquals(Constants.CONDITION_CHECK, ex.getCheckType());
		ex = assertThrows(KeywordAssertionException.class, () -> verify.verifyNumberComparison(3.0, "<=", 2.0));
		// The message holds both the expected relation, 3.0<=2.0, and the real one, 3.0>2.0.
		assertTrue(ex.getMessage().contains("3.0<=2.0") && ex.getMessage().contains("3.0>2.0"), ex.getMessage());
		// A single = is not an accepted operator here, and it throws.
		assertThrows(RuntimeException.class, () -> verify.verifyNumberComparison(1.0, "=", 1.0));
	}

	@Test
	void textAndDateUtilities() {
		// Takes group 1 of the first match, so id=42 wins over id=7.
		assertEquals("42", util.extractTextByRegex("id=42;id=7", "id=(\\d+)", 1));
		// A group number beyond the pattern's groups, or no match at all, gives an empty result
		// rather than an exception.
		assertEquals("", util.extractTextByRegex("id=42", "id=(\\d+)", 2));
		assertEquals("", util.extractTextByRegex("none", "id=(\\d+)", 1));
		assertEquals(3, util.getIndexOfString("abcdef", "de"));
		assertEquals(-1, util.getIndexOfString("abcdef", "x"));
		// The end index is exclusive, so 1 to 4 gives bcd.
		assertEquals("bcd", util.substring("abcdef", 1, 4));
		assertEquals(LocalDate.now().toString(), util.getCurrentDateTime("yyyy-MM-dd"));
		assertEquals("v", util.setVariableValue("v"));
	}

	@Test
	void jsonPathValues() {
		String json = "{\"store\":{\"book\":[{\"title\":\"A\",\"price\":8},{\"title\":\"B\",\"price\":12}],\"open\":true}}";
		assertEquals("A", UtilitiesKeyword.getValueFromJsonString(json, "$.store.book[0].title"));
		assertEquals("true", UtilitiesKeyword.getValueFromJsonString(json, "$.store.open"));
		// A matched object comes back as compact JSON text, with its fields in source order.
		assertEquals("{\"title\":\"B\",\"price\":12}", UtilitiesKeyword.getValueFromJsonString(json, "$.store.book[1]"));
		TestDataObject all = UtilitiesKeyword.getAllValuesFromJsonString(json, "$..price");
		assertEquals(2, util.getNumberOfRow(all));
		// Matches go into a column named text, and row 1 holds the second price; numbers come back
		// as strings.
		assertEquals("12", util.getCellValueByColumnName(all, "text", 1));
		// A deep scan that finds nothing gives zero rows, while a definite path that finds nothing
		// throws, as shown below.
		assertEquals(0, UtilitiesKeyword.getAllValuesFromJsonString(json, "$..isbn").getRowCount());
		assertThrows(RuntimeException.class, () -> UtilitiesKeyword.getValueFromJsonString(json, "$.store.missing"));
	}

	@Test
	void xpathValuesAndTableCells() throws Exception {
		String xml = "<r><item id=\"1\">one</item><item id=\"2\">two</item><item>three</item></r>";
		// Only the first of the three matching items is returned.
		assertEquals("one", util.getNodeTextContentFromXmlString(xml, "//item"));
		TestDataObject texts = UtilitiesKeyword.getAllNodeTextContentsFromXmlString(xml, "/r/item");
		assertEquals(3, util.getNumberOfRow(texts));
		assertEquals(1, util.getNumberOfColumn(texts));
		assertEquals("three", util.getCellValueByColumnIndex(texts, 0, 2));
		assertEquals("2", util.getNodeAttributeValueFromXmlString(xml, "//item[text()='two']", "id"));
		TestDataObject ids = util.getAllNodeAttributeValuesFromXmlString(xml, "//item", "id");
		// The third item has no id, so it is skipped and two rows remain.
		assertEquals(2, util.getNumberOfRow(ids));
		// The column name matches regardless of case.
		assertEquals("1", util.getCellValueByColumnName(ids, "TEXT", 0));
		assertThrows(IllegalArgumentException.class, () -> util.getCellValueByColumnName(ids, "nope", 0));
		// Malformed XML fails while it is parsed.
		assertThrows(Exception.class, () -> util.getNodeTextContentFromXmlString("<r>", "//r"));
	}
}
