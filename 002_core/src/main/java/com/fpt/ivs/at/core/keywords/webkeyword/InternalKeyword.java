package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

/**
 * This class contains Recorder keywords
 */
public class InternalKeyword {

    /**
     * Opens the browser used by the recorder by obtaining the driver
     */
    public void openBrowserForRecorder() {
        // The returned driver is ignored; the call is made only to open the browser.
        WebDriverUtilities.getDriver();
    }
}
