package com.fpt.ivs.at.core.keywords.mobilekeyword;

import com.fpt.ivs.at.core.keywords.webkeyword.WebKeywordTestBase;

import java.io.File;

/**
 * Starts stubs/DriverService.java from the repository root with a stubs/device settings file; the
 * service starts stubs/DeviceStandIn.java and hands out its URL. Stopping the service ends both.
 */
public class DeviceServiceSupport {
	static Process service;

	public static void start(String settings) throws Exception {
		service = WebKeywordTestBase.startDriverService(new File(".."), "stubs/DriverService.java", "stubs/device/" + settings);
	}

	public static void stop() throws Exception {
		service.destroy();
		service.waitFor();
	}
}
