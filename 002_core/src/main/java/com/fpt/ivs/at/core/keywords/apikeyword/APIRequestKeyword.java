package com.fpt.ivs.at.core.keywords.apikeyword;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.object.ResponseObject;
import com.fpt.ivs.at.core.object.WebServiceObject;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

/**
 * Sends the request a WebServiceObject describes and reads the response.
 */
public class APIRequestKeyword {

	/**
	 * REST requests use the object's method. SOAP requests are POSTed with the content type of
	 * their SOAP version (SOAP 1.1 text/xml, SOAP 1.2 application/soap+xml) unless a header sets one.
	 * The request goes through the object's proxy when it names a host.
	 */
	public ResponseObject sendRequest(WebServiceObject request) throws Exception {
		HttpClient.Builder clientBuilder = HttpClient.newBuilder();
		Map<String, String> proxy = request.getProxy();
		if (proxy != null && proxy.get(Constants.ENV_PROXY_HOST) != null) {
			clientBuilder.proxy(ProxySelector.of(new InetSocketAddress(proxy.get(Constants.ENV_PROXY_HOST),
					Integer.parseInt(proxy.getOrDefault(Constants.ENV_PROXY_PORT, "80")))));
			if (proxy.get(Constants.ENV_PROXY_USER) != null) {
				clientBuilder.authenticator(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(proxy.get(Constants.ENV_PROXY_USER),
								proxy.getOrDefault(Constants.ENV_PROXY_PASSWORD, "").toCharArray());
					}
				});
			}
		}

		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUrl()));
		if (request.getHeaders() != null) {
			request.getHeaders().forEach(builder::header);
		}
		HttpRequest.BodyPublisher body = request.getBody() == null
				? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(request.getBody());
		if (Constants.SOAP.equals(request.getServiceType())) {
			boolean hasContentType = request.getHeaders() != null
					&& request.getHeaders().keySet().stream().anyMatch("Content-Type"::equalsIgnoreCase);
			if (!hasContentType) {
				builder.header("Content-Type", Constants.SOAP_VERSION_12.equals(request.getRequestMethod())
						? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8");
			}
			builder.POST(body);
		} else {
			builder.method(request.getRequestMethod(), body);
		}

		HttpResponse<String> response = clientBuilder.build().send(builder.build(), HttpResponse.BodyHandlers.ofString());
		return new ResponseObject(response.statusCode(), response.headers().map(), response.body());
	}

	public Integer getResponseStatusCode(ResponseObject response) {
		return response.getStatusCode();
	}

	/**
	 * The header's values joined by ", ", matching the name case-insensitively; null when absent.
	 */
	public String getResponseHeader(ResponseObject response, String headerName) {
		for (Map.Entry<String, List<String>> header : response.getHeaders().entrySet()) {
			if (header.getKey().equalsIgnoreCase(headerName)) {
				return String.join(", ", header.getValue());
			}
		}
		return null;
	}
}
