/*
 * Five result levels, each pairing a display label with a number from 0 to 4.
 */
package com.fpt.ivs.akaAT.ui.object;

public enum  TestResult {
    R_PASSED("Passed",0),
    R_WARNING("Warning",1),
    R_FAILED("Failed",2),
    R_CRI_SCENARIO("Scenario",3),
    R_CRI_PLAN("Plan", 4);

    private String status;
    private int sttNum;

    TestResult(String status, int sttNum){
        this.status = status;
        this.sttNum = sttNum;
    }
    @Override
    public String toString() {
        return status;
    }
    public int toInt(){return sttNum;}

    /**
     * This overloads Object.equals instead of overriding it, so it applies only when the
     * argument's static type is TestResult.
     */
    public boolean equals(TestResult other) {
        return this.toString().equals(other.toString()) && this.toInt() == other.toInt();
    }
}
