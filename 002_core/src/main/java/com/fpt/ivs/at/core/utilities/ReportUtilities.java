package com.fpt.ivs.at.core.utilities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ReportUtilities {

	/**
	 * Folder the report images go to: the system property akaat.report.dir, else "report" in the
	 * working folder.
	 */
	public static final String REPORT_DIR_PROPERTY = "akaat.report.dir";

	/**
	 * Writes the PNG bytes to screenshot_<date-time>.png in the report folder; null bytes throw
	 * before any file is made.
	 */
	public static void saveImageForReport(byte[] png) throws Exception {
		if (png == null) {
			throw new IllegalArgumentException("No image to save");
		}
		Path dir = Paths.get(System.getProperty(REPORT_DIR_PROPERTY, "report"));
		Files.createDirectories(dir);
		String name = "screenshot_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")) + ".png";
		Files.write(dir.resolve(name), png);
	}
}
