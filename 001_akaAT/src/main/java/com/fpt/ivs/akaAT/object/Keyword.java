package com.fpt.ivs.akaAT.object;

import com.fpt.ivs.akaAT.ui.object.TestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One step of a test case: the keyword (method) name and its parameters. A negative priority
 * means none was stored.
 */
public class Keyword {

    private String name;
    private String description;
    private int priority = -1;
    private ArrayList<String> params = new ArrayList<>();
    private volatile TestResult status = TestResult.R_PASSED;
    private List<TestStep> testSteps;

    public Keyword() {
    }

    public Keyword(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<String> getParams() {
        return params;
    }

    public TestResult getStatus() {
        return status;
    }

    public void setStatus(TestResult status) {
        this.status = status;
    }

    /** The non-empty error messages of the steps, one per line. */
    public String getErrorMessage() {
        if (testSteps == null) {
            return "";
        }
        return testSteps.stream().map(TestStep::getErrorMessage).filter(m -> m != null && !m.isEmpty())
                .collect(Collectors.joining("\n"));
    }

    /** Null when no step has been added. */
    public List<TestStep> getTestSteps() {
        return testSteps;
    }

    public void addTestSteps(TestStep testStep) {
        if (testSteps == null) {
            testSteps = new ArrayList<>();
        }
        testSteps.add(testStep);
    }
}
