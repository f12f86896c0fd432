/*
 * Samples each random-data keyword 200 times and matches every result against its allowed pattern
 * or range, then checks the integer generator's edge cases.
 */
package com.fpt.ivs.at.core.keywords.randomdatakeyword;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class RandomDataKeywordTest {
	RandomDataKeyword kw = new RandomDataKeyword();

	@Test
	void randomValuesStayInTheirRanges() throws Exception {
		for (int i = 0; i < 200; i++) {
			assertTrue(kw.randomEmail("example.org").matches("[0-9A-Za-z]{5,30}@example\\.org"));
			assertTrue(kw.randomString(2, 4).matches("[ -~]{2,4}"));
			assertTrue(kw.randomText(3, 3).matches("[A-Za-z]{3}"));
			int n = kw.randomInteger(-1, 1);
			assertTrue(n >= -1 && n <= 1);
			double d = kw.randomDouble(1.0, 3.0);
			// Doubles may equal the lower bound but stay below the upper one, while both integer
			// bounds are reachable.
			assertTrue(d >= 1.0 && d < 3.0);
			long t = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(kw.randomDate("yyyy-MM-dd HH:mm")).getTime();
			assertTrue(t >= -86400000L && t < 4102412400000L);
		}
		// Equal bounds at Integer.MAX_VALUE must give exactly that value, and reversed bounds must
		// raise IllegalArgumentException.
		assertEquals(Integer.MAX_VALUE, kw.randomInteger(Integer.MAX_VALUE, Integer.MAX_VALUE));
		assertNotNull(kw.randomBoolean());
		assertThrows(IllegalArgumentException.class, () -> kw.randomInteger(2, 1));
	}
}
