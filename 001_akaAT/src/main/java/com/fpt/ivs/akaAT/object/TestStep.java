/*
 * An unchangeable record of one executed step: its description, its result value and an error
 * message. All three are fixed by the constructor and read through getters.
 */
package com.fpt.ivs.akaAT.object;

import com.fpt.ivs.akaAT.ui.object.TestResult;

public class TestStep {

    private final String description;
    private final TestResult status;
    private final String errorMessage;

    public TestStep(String description, TestResult status, String errorMessage) {
        this.description = description;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public String getDescription() {
        return description;
    }

    public TestResult getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
