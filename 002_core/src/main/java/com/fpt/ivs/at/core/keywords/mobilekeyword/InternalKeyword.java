package com.fpt.ivs.at.core.keywords.mobilekeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;

import io.appium.java_client.AppiumDriver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.openqa.selenium.WebElement;

/**
 * Internal Mobile Keyword to handle internal automation logic
 */
public class InternalKeyword {
    /**
     * Get mobile page source
     */
    public String getPageSource() {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        return driver.getPageSource();
    }

    /**
     * Capture mobile screenshot when in Mobile Recorder mode
     */
    public String captureScreenshotForMobileRecorder() throws Exception {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        byte[] imagebyte = MobileDriverUtilities.captureScreenshot(driver);
        // The PNG goes to a temp file and its path is returned; deleteOnExit removes the file when
        // the JVM ends, so callers must read it before then.
        File tempFile = File.createTempFile("mobileRecorderImage", ".png");
        tempFile.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(tempFile);
        fos.write(imagebyte);
        fos.close();

        return tempFile.getPath();
    }

    /**
     * Capture mobile element screenshot when in Mobile Recorder mode
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public String captureElementScreenshotForMobileRecorder(UIObject target, Integer timeout) throws Exception {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        byte[] screenshotBytes = MobileDriverUtilities.captureScreenshot(driver);
        try (ByteArrayInputStream bais = new ByteArrayInputStream(screenshotBytes);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            BufferedImage image = ImageIO.read(bais);
            // Element location and size are used as pixel offsets into the screenshot, so they
            // must share its scale; getSubimage throws RasterFormatException if the rectangle
            // reaches outside the image.
            BufferedImage eleImage = image.getSubimage(element.getLocation().getX(),
                    element.getLocation().getY(),
                    element.getSize().getWidth(),
                    element.getSize().getHeight());
            ImageIO.write(eleImage, "png", baos);
            // Returns a data URI string, ready to embed, instead of a file path.
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(baos.toByteArray());
        }
    }
}
