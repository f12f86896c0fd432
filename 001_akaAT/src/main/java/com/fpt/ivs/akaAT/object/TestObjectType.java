/*
 * Three kinds of test object; each prints as its display label through toString.
 */
package com.fpt.ivs.akaAT.object;

public enum TestObjectType {
    TEST_CASE_TYPE("Test Case"),
    KEYWORD_TYPE("Keyword"),
    TEST_STEP_TYPE("Test Step");

    private final String label;

    TestObjectType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
