/*
 * Shared constants for the driver layer. They cover the localhost port of the driver service,
 * service and HTTP method names, and SOAP version labels. They also hold proxy property keys, two
 * shared Gson instances, and the words exchanged over the socket by WebdriverSocketClient and
 * AkaDriverFactory. The last groups are check-type and platform labels, plus the lowercase
 * capability types that extractCapType returns and both factory switches branch on.
 */
package com.fpt.ivs.at.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * This class is used to store general constants, such as REST option
 */
public class Constants {
	/**
	 * Port that WebdriverSocketClient.getClient connects to on localhost.
	 */
	public static final int DRIVER_SERVICE_PORT = 30456;

	// SERVICE TYPE
	public static final String REST = "REST";
	public static final String SOAP = "SOAP";

	// Rest option
	public static final String REST_OPTION_GET = "GET";
	public static final String REST_OPTION_POST = "POST";
	public static final String REST_OPTION_PUT = "PUT";
	public static final String REST_OPTION_DELETE = "DELETE";
	public static final String REST_OPTION_PATCH = "PATCH";
	public static final String REST_OPTION_HEAD = "HEAD";
	public static final String REST_OPTION_CONNECT = "CONNECT";
	public static final String REST_OPTION_OPTIONS = "OPTIONS";
	public static final String REST_OPTION_TRACE = "TRACE";

	// Soap Version
	public static final String SOAP_VERSION_11 = "SOAP";
	public static final String SOAP_VERSION_12 = "SOAP12";

	// Other config
	public static final String ENV_PROXY_PORT = "http.proxyPort";
	public static final String ENV_PROXY_HOST = "http.proxyHost";
	public static final String ENV_PROXY_USER = "http.proxyUser";
	public static final String ENV_PROXY_PASSWORD = "http.proxyPassword";
	/**
	 * Shared parser used for all socket JSON: Response objects sent and received by the executors
	 * and capability payloads in getCapability.
	 */
	public static final Gson gs = new Gson();
	/**
	 * Same as gs but writes indented, multi-line JSON.
	 */
	public static final Gson prettyPrintGs = new GsonBuilder().setPrettyPrinting().create();

	// Socket request
	public static final String REQ_WEB_MES = "webdriver";
	public static final String REQ_SESSION_MES = "session";
	public static final String REQ_NEW_SESSION_MES = "new_session";
	public static final String REQ_DELETE_SESSION_MES = "delete_session";
	public static final String REQ_CHECK_ALIVE_MESS = "is_alive";
	/**
	 * Session reply meaning nothing is stored, so an executor must run a real newSession and
	 * report its result back.
	 */
	public static final String REP_NO_SESSION_MES = "no_session";
	public static final String REP_SESSION_DELETED_MESS = "delete_success";
	public static final String REQ_CAPABILITY_MESS = "capability";
	public static final String REP_NO_DRIVER = "no_driver";
	public static final String REQ_JMETER_MES = "jmeter";

	// Check type
	public static final String EQUAL_CHECK = "equalCheck";
	public static final String CONDITION_CHECK = "conditionCheck";
	public static final String NULL_CHECK = "nullCheck";
	public static final String DRIVER_EXIST_CHECK = "driverExistCheck";
	public static final String ELEMENT_EXIST_CHECK = "elementExistCheck";

	// Platform type
	public static final String WEB_PLATFORM = "Web";
	public static final String MOBILE_PLATFORM = "Mobile";

	// Capability type
	public static final String WINDOWS_PLATFORM = "windows";
	public static final String CHROME_PLATFORM = "chrome";
	public static final String FIREFOX_PLATFORM = "firefox";
	public static final String IE_PLATFORM = "ie";
	public static final String EDGE_PLATFORM = "edge";
	public static final String SAFARI_PLATFORM = "safari";
	public static final String ANDROID_PLATFORM = "android";
	public static final String IOS_PLATFORM = "ios";
}
