package com.fpt.ivs.at.core.object;

import java.util.Map;

/**
 * A request to a web service. serviceType is Constants.REST or Constants.SOAP; requestMethod is a
 * Constants.REST_OPTION_* for REST and Constants.SOAP_VERSION_11 or SOAP_VERSION_12 for SOAP.
 * proxy is keyed by Constants.ENV_PROXY_HOST, ENV_PROXY_PORT, ENV_PROXY_USER and ENV_PROXY_PASSWORD.
 */
public class WebServiceObject {
	private String serviceType;
	private String requestMethod;
	private String url;
	private Map<String, String> headers;
	private String body;
	private Map<String, String> proxy;

	public WebServiceObject() {
	}

	public WebServiceObject(String serviceType, String requestMethod, String url, Map<String, String> headers, String body) {
		this.serviceType = serviceType;
		this.requestMethod = requestMethod;
		this.url = url;
		this.headers = headers;
		this.body = body;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}

	public Map<String, String> getProxy() {
		return proxy;
	}
}
