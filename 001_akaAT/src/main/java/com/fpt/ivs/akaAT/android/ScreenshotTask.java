/*
 * Runs off the JavaFX thread to refresh the inspector from a connected device. It copies the
 * controller's raw framebuffer into a reused BufferedImage and shows it in the image view. It then
 * has uiautomator dump the screen's UI hierarchy on the device, pulls that XML into a temp file,
 * parses it into the controller's element tree and reads the root element's bounds. All state is
 * shared through fields of the controller passed in, and the task returns null.
 */
package com.fpt.ivs.akaAT.android;

import com.android.ddmlib.CollectingOutputReceiver;
import com.android.ddmlib.SyncService;
import com.fpt.ivs.akaAT.ui.controller.AndroidInspectorController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread to take screenshot of real android device on {@linkplain AndroidInspectorController Controller}
 */
public class ScreenshotTask extends Task<String> {

	private static Logger LOGGER = LogManager.getLogger(ScreenshotTask.class);

	AndroidInspectorController androidInspectorController;

	public ScreenshotTask(AndroidInspectorController androidInspectorController) {
		this.androidInspectorController = androidInspectorController;
	}

	protected String call() throws Exception {
		if (androidInspectorController.rawImage != null) {
			// The buffer and size are set on the first run and again when the screen size changes
			// (the device was rotated); other runs reuse them.
			if (androidInspectorController.image == null
					|| androidInspectorController.image.getWidth() != androidInspectorController.rawImage.width
					|| androidInspectorController.image.getHeight() != androidInspectorController.rawImage.height) {
				androidInspectorController.image = new BufferedImage(androidInspectorController.rawImage.width,
						androidInspectorController.rawImage.height,
						BufferedImage.TYPE_INT_RGB);
				androidInspectorController.size.setSize(androidInspectorController.image.getWidth(),
						androidInspectorController.image.getHeight());
			}

			int index = 0;
			// bpp is bits per pixel, so shifting right by 3 gives bytes per pixel; at 32 bpp the
			// index advances 4 bytes per pixel, walking the buffer row by row.
			int indexInc = androidInspectorController.rawImage.bpp >> 3;
			for (int y = 0; y < androidInspectorController.rawImage.height; y++) {
				for (int x = 0; x < androidInspectorController.rawImage.width; x++, index += indexInc) {
					int value = androidInspectorController.rawImage.getARGB(index);
					androidInspectorController.image.setRGB(x, y, value);
				}
			}
			androidInspectorController.value = SwingFXUtils.toFXImage(androidInspectorController.image, null);
			// The image view is a scene-graph node, so it is updated on the FX application thread
			// rather than inside this background call.
			Platform.runLater(() -> androidInspectorController.imageView.setImage(androidInspectorController.value));
		}
		// Generate file name of screenshot and xml view
		File tmpDir  = null;
		File xmlDumpFile = null;
		File screenshotFile = null;
		try {
			// createTempFile reserves a unique name, which is then deleted and recreated as a
			// directory to hold the dump and screenshot files.
			tmpDir = File.createTempFile("uiautomatorviewer_", "");
			tmpDir.delete();
			if (!tmpDir.mkdirs()) {
				throw new IOException("Failed to mkdir");
			}
			xmlDumpFile = File.createTempFile("dump_", ".uix", tmpDir);
			screenshotFile = File.createTempFile("screenshot_", ".png", tmpDir);
		} catch (Exception e) {
			e.getMessage();
			LOGGER.error(e.getMessage(), e);
			throw e;
		}

		// deleteOnExit removes paths in reverse order of registration, so the two files are
		// deleted before their directory, which must be empty to be removed.
		tmpDir.deleteOnExit();
		xmlDumpFile.deleteOnExit();
		screenshotFile.deleteOnExit();

		// Removing the old dump first keeps an earlier hierarchy from being pulled if the new dump
		// is not written.
		String command = "rm /data/local/tmp/uidump.xml";
		try {
			CountDownLatch commandCompleteLatch = new CountDownLatch(1);
			androidInspectorController.device.executeShellCommand(command, new CollectingOutputReceiver(commandCompleteLatch));
			commandCompleteLatch.await(40, TimeUnit.SECONDS);
			command = String.format("%s %s %s", "/system/bin/uiautomator", "dump", "/data/local/tmp/uidump.xml");
			androidInspectorController.device.executeShellCommand(command, new CollectingOutputReceiver(commandCompleteLatch));
			commandCompleteLatch.await(40, TimeUnit.SECONDS);
			SyncService syncService = androidInspectorController.device.getSyncService();
			try {
				// The sync service is closed in finally so it is released even when the pull
				// throws.
				syncService.pullFile("/data/local/tmp/uidump.xml", xmlDumpFile.getAbsolutePath(), SyncService.getNullProgressMonitor());
			} finally {
				syncService.close();
			}
			androidInspectorController.treeMobileElementRoot = androidInspectorController.readData(new File(xmlDumpFile.toURI()));
			AndroidInspectorController.file = xmlDumpFile;

			// Get the bounds of the root element (the first node under the attribute-less
			// <hierarchy> item) and split them into their two coordinate parts
			String bound = AttributeManager.getBounds(androidInspectorController.treeMobileElementRoot.getChildren().get(0));
			// Bounds look like [0,0][1080,1920]; splitting on ][ gives "[0,0" and "1080,1920]", so
			// index 1 holds the bottom-right corner.
			String[] split = bound.split("\\]\\[");
			String coordinates2 = split[1];
			coordinates2.split(",");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}

		return null;
	}

}
