package com.fpt.ivs.at.core.keywords.windowskeyword;

import com.fpt.ivs.at.core.utilities.WindowsDriverUtilities;

public class ApplicationKeywords {
    /**
     * Start windows application automation
     */
    public void startWindowsApplicationAutomation() {
        // The returned driver is discarded; only the call itself matters here.
        WindowsDriverUtilities.getDriver();
    }

    /**
     * Stop windows application automation by quitting the current driver
     */
    public void stopWindowsApplicationAutomation() {
        // quit ends the whole driver session and closes all its windows, not only the current one.
        WindowsDriverUtilities.getDriver().quit();
    }

}
