/*
 * Checks that InternalKeyword.captureTestFailScreenshot saves a PNG in the report folder for a
 * browser page, and saves nothing for an unknown platform. It also checks that an image is still
 * captured while an alert is open. The report folder is pointed at a temporary directory through
 * the system property, so the images can be counted.
 */
package com.fpt.ivs.at.core.keywords.corekeyword;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.fpt.ivs.at.core.keywords.webkeyword.BrowserKeyword;
import com.fpt.ivs.at.core.keywords.webkeyword.BrowserWindowKeyword;
import com.fpt.ivs.at.core.keywords.webkeyword.WebKeywordTestBase;
import com.fpt.ivs.at.core.utilities.ReportUtilities;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptureTestFailScreenshotTest extends WebKeywordTestBase {

	@Test
	void failureScreenshotIsSavedForTheReport(@TempDir Path dir) throws Exception {
		// This is set before capturing, because ReportUtilities reads the property on each save.
		System.setProperty(ReportUtilities.REPORT_DIR_PROPERTY, dir.toString());
		// base comes from WebKeywordTestBase. Opening page a gives the browser a page to capture.
		new BrowserKeyword().openBrowser(base + "a");
		InternalKeyword kw = new InternalKeyword();
		kw.captureTestFailScreenshot("chrome");
		File[] images = dir.toFile().listFiles();
		assertEquals(1, images.length);
		byte[] png = Files.readAllBytes(images[0].toPath());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		// an unknown platform has no image, and that does not fail the step
		kw.captureTestFailScreenshot("other");
		assertEquals(1, dir.toFile().list().length);

		// an open alert blocks the browser's screenshot; the screen is captured instead (needs a display)
		assumeFalse(GraphicsEnvironment.isHeadless());
		// The alert is scheduled 100 ms ahead so the script call can return first. The 500 ms
		// sleep lets the alert open before the capture.
		new BrowserWindowKeyword().executeJavascript("setTimeout(()=>alert('a'),100)");
		Thread.sleep(500);
		kw.captureTestFailScreenshot("Web");
		assertEquals(2, dir.toFile().list().length);
	}
}
