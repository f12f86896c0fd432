/*
 * Acts on the browser alert that is open now: accept, dismiss, read its text or type into it. Each
 * call fetches the alert again from the shared web driver through WebDriverUtilities.getAlert, so
 * nothing is cached between calls.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

public class AlertKeyword {
    public void acceptAlert() {
        WebDriverUtilities.getAlert(WebDriverUtilities.getDriver()).accept();
    }

    public void dismissAlert() {
        WebDriverUtilities.getAlert(WebDriverUtilities.getDriver()).dismiss();
    }

    public String getAlertText() {
        return WebDriverUtilities.getAlert(WebDriverUtilities.getDriver()).getText();
    }

    public void setTextOnAlert(String text) {
        // Typing only fills a prompt's input field. Call acceptAlert afterwards to submit the
        // value.
        WebDriverUtilities.getAlert(WebDriverUtilities.getDriver()).sendKeys(text);
    }
}
