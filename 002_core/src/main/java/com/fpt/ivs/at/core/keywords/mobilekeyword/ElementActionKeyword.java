package com.fpt.ivs.at.core.keywords.mobilekeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;
import com.fpt.ivs.at.core.utilities.MobileGestureUtilities;

import io.appium.java_client.AppiumDriver;

import java.time.Duration;
import java.util.Arrays;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Sequence;

/**
 * Element Action Keyword to handle interacting with elements on mobile screen
 */
public class ElementActionKeyword {
    /**
     * Action clicking to the element
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void click(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        element.click();
    }

    /**
     * Action sending input data to the element
     *
     * @param target Identity of the element or its parent frame
     * @param text   Input key data
     * @param timeout Waiting timeout for object in seconds
     */
    public void sendKeys(UIObject target, String text, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        element.sendKeys(text);
    }

    /**
     * Action clearing text of the element
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void clearText(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        element.clear();
    }

    /**
     * Action tap to the element
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void tap(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);

        // Taps the element's centre using integer division: location (100, 200) and size 50x31
        // give (125, 215).
        int xCenter = element.getLocation().getX() + element.getSize().getWidth() / 2;
        int yCenter = element.getLocation().getY() + element.getSize().getHeight() / 2;
        // perform takes a list of sequences; here the list holds a single gesture.
        driver.perform(Arrays.asList(MobileGestureUtilities.createTapAction(xCenter, yCenter)));
    }

    /**
     * Action tap to coordinates
     *
     * @param x x coordinates
     * @param y y coordinates
     */
    public void tapWithCoordinates(Integer x, Integer y) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        driver.perform(Arrays.asList(MobileGestureUtilities.createTapAction(x, y)));
    }

    /**
     * Action double tap to the element
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void doubleTap(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);

        // Uses the same centre arithmetic as tap, so both gestures land on one point.
        int xCenter = element.getLocation().getX() + element.getSize().getWidth() / 2;
        int yCenter = element.getLocation().getY() + element.getSize().getHeight() / 2;
        driver.perform(Arrays.asList(MobileGestureUtilities.createDoubleTapAction(xCenter, yCenter)));
    }

    /**
     * Action double tap to coordinates
     *
     * @param x x coordinates
     * @param y y coordinates
     */
    public void doubleTapWithCoordinates(Integer x, Integer y) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        driver.perform(Arrays.asList(MobileGestureUtilities.createDoubleTapAction(x, y)));
    }

    /**
     * Action long press to the element
     *
     * @param target Identity of the element or its parent frame
     * @param pressDuration Long press duration in seconds
     * @param timeout Waiting timeout for object in seconds
     */
    public void longPress(UIObject target, Integer pressDuration, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);

        int xCenter = element.getLocation().getX() + element.getSize().getWidth() / 2;
        int yCenter = element.getLocation().getY() + element.getSize().getHeight() / 2;
        // Duration.ofSeconds unboxes pressDuration, so null throws NullPointerException; a value
        // of 2 gives a 2000 ms hold.
        driver.perform(Arrays.asList(MobileGestureUtilities.createLongPressAction(xCenter, yCenter, Duration.ofSeconds(pressDuration))));
    }

    /**
     * Action long press to coordinates
     *
     * @param x x coordinates
     * @param y y coordinates
     * @param pressDuration Long press duration in seconds
     */
    public void longPressWithCoordinates(Integer x, Integer y, Integer pressDuration) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        driver.perform(Arrays.asList(MobileGestureUtilities.createLongPressAction(x, y, Duration.ofSeconds(pressDuration))));
    }

    /**
     * Action scroll to specified coordinates
     *
     * @param xStart x start coordinates
     * @param yStart y start coordinates
     * @param xEnd x end coordinates
     * @param yEnd y end coordinates
     */
    public void scrollByCoordinate(Integer xStart, Integer yStart, Integer xEnd, Integer yEnd) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        // Scroll and swipe build the same move action and differ only in duration: 1000 ms here
        // against 250 ms for a swipe.
        driver.perform(Arrays.asList(MobileGestureUtilities.createMoveAction(xStart, yStart, xEnd, yEnd, Duration.ofMillis(1000))));
    }

    /**
     * Action swipe to specified coordinates
     *
     * @param xStart x start coordinates
     * @param yStart y start coordinates
     * @param xEnd x end coordinates
     * @param yEnd y end coordinates
     */
    public void swipeByCoordinate(Integer xStart, Integer yStart, Integer xEnd, Integer yEnd) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        // The shorter 250 ms move makes a faster gesture than the 1000 ms move in
        // scrollByCoordinate.
        driver.perform(Arrays.asList(MobileGestureUtilities.createMoveAction(xStart, yStart, xEnd, yEnd, Duration.ofMillis(250))));
    }

    /**
     * Drag and drop a draggable and droppable elements
     *
     * @param target Identity of the element or its parent frame
     * @param x x coordinates
     * @param y y coordinates
     * @param timeout Waiting timeout for object in seconds
     */
    public void dragAndDropToPosition(UIObject target, Integer x, Integer y, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement fromElement = target.convertToWebElementWithTimeout(driver, timeout);

        int xCenter = fromElement.getLocation().getX() + fromElement.getSize().getWidth() / 2;
        int yCenter = fromElement.getLocation().getY() + fromElement.getSize().getHeight() / 2;
        // The drag starts at the element's centre and ends at the given absolute coordinates, over
        // 500 ms.
        driver.perform(Arrays.asList(MobileGestureUtilities.createMoveAction(xCenter, yCenter, x, y, Duration.ofMillis(500))));
    }

    /**
     * Drag and drop a draggable and droppable elements
     *
     * @param from Identity of the draggable element or its parent frame
     * @param to Identity of the droppable element or its parent frame
     * @param timeout Waiting timeout for objects in seconds
     */
    public void dragAndDropToElement(UIObject from, UIObject to, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement fromElement = from.convertToWebElementWithTimeout(driver, timeout);
        // Both elements are resolved before any movement, each with its own full timeout, so the
        // total wait can reach twice timeout.
        WebElement toElement = to.convertToWebElementWithTimeout(driver, timeout);

        int xDrag = fromElement.getLocation().getX() + fromElement.getSize().getWidth() / 2;
        int yDrag = fromElement.getLocation().getY() + fromElement.getSize().getHeight() / 2;
        int xDrop = toElement.getLocation().getX() + toElement.getSize().getWidth() / 2;
        int yDrop = toElement.getLocation().getY() + toElement.getSize().getHeight() / 2;
        // Drops on the centre of the target element, with the same 500 ms move as
        // dragAndDropToPosition.
        driver.perform(Arrays.asList(MobileGestureUtilities.createMoveAction(xDrag, yDrag, xDrop, yDrop, Duration.ofMillis(500))));
    }

    /**
     * Scroll down screen until element is in view port
     *
     * @param target Identity of the element or its parent frame
     * @param maximumNumberOfScroll Maximum number of screen will be scrolled
     * @param findElementTimeout Time duration for app to wait to find element in screen
     */
    public Boolean scrollDownTillElementInViewPort(UIObject target, Integer maximumNumberOfScroll, Integer findElementTimeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        // Screen size is read once, so every scroll uses the same start and end points.
        Dimension screenDimension = driver.manage().window().getSize();
        boolean inViewPort = false;
        // Each pass looks first and scrolls second, so an element already in view costs no scroll;
        // a maximumNumberOfScroll of zero or less returns false without looking.
        for (int i = 0; i < maximumNumberOfScroll; i++) {
            // The quiet lookup yields null instead of failing, which lets the loop keep scrolling
            // while the element is absent.
            WebElement element = target.convertToWebElementWithTimeoutQuietly(driver, findElementTimeout);
            // Being found is not enough; the element's coordinates must also fall inside the
            // viewport.
            if (element != null && MobileDriverUtilities.checkCoordinateElementInViewPort(element, driver)) {
                inViewPort = true;
                break;
            }
            // Drags from one pixel above the bottom edge to mid-screen, which moves the content up
            // about half a screen: on 1080x1920 it goes from (540, 1919) to (540, 960).
            scrollByCoordinate(screenDimension.getWidth() / 2, screenDimension.getHeight() - 1,
                    screenDimension.getWidth() / 2, screenDimension.getHeight() / 2);
        }
        return inViewPort;
    }

    /**
     * Retrieve text from element in application
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public String getText(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        return element.getText();
    }

    /**
     * Retrieve value of the element's attribute from application
     *
     * @param target Identity of the element or its parent frame
     * @param attributeName Name of the attribute
     * @param timeout Waiting timeout for object in seconds
     */
    public String getAttributeValue(UIObject target, String attributeName, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // getAttribute can return null when the attribute is absent; the value is returned as is.
        return element.getAttribute(attributeName);
    }
}
