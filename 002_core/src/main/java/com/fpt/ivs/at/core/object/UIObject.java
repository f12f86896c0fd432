package com.fpt.ivs.at.core.object;

import io.appium.java_client.AppiumBy;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * A repository object handed in by the caller, usually read from JSON with Constants.gs.
 * locatorType is one of Id, Name, XPath, CssSelector, ClassName, TagName, LinkText,
 * PartialLinkText or AccessibilityId (case-insensitive); locatorValue is the locator itself.
 */
public class UIObject {
	private String uuid;
	private String locatorType;
	private String locatorValue;

	public UIObject() {
	}

	public UIObject(String locatorType, String locatorValue) {
		this.locatorType = locatorType;
		this.locatorValue = locatorValue;
	}

	/**
	 * The uuid given by the repository; without one, an id derived from the locator, so the same
	 * object always gives the same id.
	 */
	public String getUuid() {
		if (uuid != null) {
			return uuid;
		}
		return UUID.nameUUIDFromBytes((locatorType + ":" + locatorValue).getBytes(StandardCharsets.UTF_8)).toString();
	}

	private By toBy() {
		switch (locatorType.toLowerCase()) {
			case "id":
				return By.id(locatorValue);
			case "name":
				return By.name(locatorValue);
			case "xpath":
				return By.xpath(locatorValue);
			case "cssselector":
				return By.cssSelector(locatorValue);
			case "classname":
				return AppiumBy.className(locatorValue);
			case "tagname":
				return By.tagName(locatorValue);
			case "linktext":
				return By.linkText(locatorValue);
			case "partiallinktext":
				return By.partialLinkText(locatorValue);
			case "accessibilityid":
				return AppiumBy.accessibilityId(locatorValue);
			default:
				throw new IllegalArgumentException("Unsupported locator type: " + locatorType);
		}
	}

	/**
	 * Looks the element up once; throws NoSuchElementException when it is absent.
	 */
	public WebElement convertToWebElement(WebDriver driver) {
		return driver.findElement(toBy());
	}

	/**
	 * Looks the element up once; returns null when it is absent.
	 */
	public WebElement convertToWebElementQuietly(WebDriver driver) {
		List<WebElement> elements = driver.findElements(toBy());
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * Polls every 200 ms for up to timeout seconds; throws TimeoutException when it is still absent.
	 */
	public WebElement convertToWebElementWithTimeout(WebDriver driver, Integer timeout) {
		return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
				.until(d -> convertToWebElementQuietly(d));
	}

	public WebElement convertToWebElementWithTimeoutQuietly(WebDriver driver, Integer timeout) {
		try {
			return convertToWebElementWithTimeout(driver, timeout);
		} catch (TimeoutException ex) {
			return null;
		}
	}

	/**
	 * Every match, or an empty list.
	 */
	public List<WebElement> convertToWebElementList(WebDriver driver) {
		return driver.findElements(toBy());
	}
}
