package com.fpt.ivs.akaAT.object;

import java.util.List;

/** A keyword row under a test-case row of the progress tree. */
public class KeywordResultUI extends TestCaseResult {

    private final List<String> params;

    public KeywordResultUI(String testID, String title, String status, List<String> params) {
        super(testID, title, status);
        this.params = params;
    }

    public List<String> getParams() {
        return params;
    }
}
