/*
 * Holds one web service response: its status code, its headers with each name mapped to the list
 * of its values, and its body, all set by the constructor.
 */
package com.fpt.ivs.at.core.object;

import java.util.List;
import java.util.Map;

/**
 * The answer to a WebServiceObject request.
 */
public class ResponseObject {
	private Integer statusCode;
	private Map<String, List<String>> headers;
	private String body;

	public ResponseObject(Integer statusCode, Map<String, List<String>> headers, String body) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}
}
