/*
 * Runs APIRequestKeyword and VerifyKeyword against a local HTTP server that reflects each request
 * back in response headers. This lets a test check the method, header, content type and body the
 * keyword actually sent. A new server on a free port is started before each test and stopped after
 * it. The tests cover status and header checks, their failure messages, and how SOAP requests are
 * sent.
 */
package com.fpt.ivs.at.core.keywords.apikeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.object.ResponseObject;
import com.fpt.ivs.at.core.object.WebServiceObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertionException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApiKeywordTest {
	HttpServer server;
	String base;

	@BeforeEach
	void start() throws Exception {
		// Port 0 asks the system for a free port. base is built from the port actually bound, so
		// tests never clash over a fixed one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the method, the X-In header, the content type and the body back in headers.
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("X-Method", ex.getRequestMethod());
			// If X-In is absent, getFirst gives null, and the concatenation turns it into the text
			// null.
			ex.getResponseHeaders().add("X-Echo", ex.getRequestHeaders().getFirst("X-In") + "|" + body);
			ex.getResponseHeaders().add("X-Type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
			// Length -1 sends no body. /missing answers 404 and every other path answers 201, so a
			// pass on 201 shows that the real code was read rather than assumed to be 200.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 201, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		// Delay 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	void sendRequestThenVerify() throws Exception {
		APIRequestKeyword api = new APIRequestKeyword();
		VerifyKeyword verify = new VerifyKeyword();
		ResponseObject rs = api.sendRequest(new WebServiceObject(Constants.REST, Constants.REST_OPTION_PATCH,
				base + "/items", Map.of("X-In", "hello"), "{\"a\":1}"));
		verify.verifyStatusCode(rs, 201);
		// The lower-case name still finds X-Method, so header names match regardless of case; the
		// failing check below shows that values are compared exactly.
		verify.verifyResponseHeaderValue(rs, "x-method", "PATCH");
		verify.verifyResponseHeaderValue(rs, "X-Echo", "hello|{\"a\":1}");

		KeywordAssertionException ex = assertThrows(KeywordAssertionException.class, () -> verify.verifyStatusCode(rs, 200));
		// The failure text names both codes, the expected 200 and the real 201.
		assertTrue(ex.getMessage().contains("Expected response code: 200") && ex.getMessage().contains("Real response code: 201"), ex.getMessage());
		ex = assertThrows(KeywordAssertionException.class, () -> verify.verifyResponseHeaderValue(rs, "X-Method", "patch"));
		assertTrue(ex.getMessage().contains("Real header value: PATCH"), ex.getMessage());

		// A GET with null headers and a null body is accepted, and the 404 comes back as a
		// response rather than an exception.
		verify.verifyStatusCode(api.sendRequest(new WebServiceObject(Constants.REST, Constants.REST_OPTION_GET, base + "/missing", null, null)), 404);
	}

	@Test
	void soapRequestIsPostedWithItsVersionContentType() throws Exception {
		APIRequestKeyword api = new APIRequestKeyword();
		// For SOAP, requestMethod holds the version. Both versions go out as POST, 1.2 as
		// application/soap+xml and 1.1 as text/xml, each with a UTF-8 charset.
		ResponseObject rs = api.sendRequest(new WebServiceObject(Constants.SOAP, Constants.SOAP_VERSION_12, base + "/ws", null, "<e/>"));
		assertEquals("POST", api.getResponseHeader(rs, "X-Method"));
		assertEquals("application/soap+xml; charset=utf-8", api.getResponseHeader(rs, "X-Type"));
		rs = api.sendRequest(new WebServiceObject(Constants.SOAP, Constants.SOAP_VERSION_11, base + "/ws", null, "<e/>"));
		assertEquals("text/xml; charset=utf-8", api.getResponseHeader(rs, "X-Type"));
		// Asking for a header that is absent gives null instead of throwing.
		assertNull(api.getResponseHeader(rs, "X-None"));
	}
}
