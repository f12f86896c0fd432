package com.fpt.ivs.at.core.keywords.mobilekeyword;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Paths;

/**
 * Starts stubs/DriverService.java from the repository root with a stubs/device settings file; the
 * service starts stubs/DeviceStandIn.java and hands out its URL. Stopping the service ends both.
 */
public class DeviceServiceSupport {
	static Process service;

	public static void start(String settings) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		service = new ProcessBuilder(java, "stubs/DriverService.java", "stubs/device/" + settings)
				.directory(new File("..")).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("DriverService listening"))
			System.out.println(line);
		assertNotNull(line, "the driver service did not start");
		new Thread(() -> out.lines().forEach(System.out::println)).start();
	}

	public static void stop() throws Exception {
		service.destroy();
		service.waitFor();
	}
}
