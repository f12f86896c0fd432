package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.driver.WebdriverSocketClient;
import com.fpt.ivs.at.core.example.LibraryExample;

import org.junit.jupiter.api.Test;

class LibraryExampleTest extends WebKeywordTestBase {

	@Test
	void exampleVerifiesItsPageAndQuits() {
		// its verify step throws when the page does not show the typed greeting
		LibraryExample.main(new String[0]);
		assertEquals(Constants.REP_NO_SESSION_MES, WebdriverSocketClient.getClient().sendRequest(Constants.REQ_SESSION_MES));
	}
}
