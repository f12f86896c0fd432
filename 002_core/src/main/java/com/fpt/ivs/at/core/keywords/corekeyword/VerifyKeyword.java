/*
 * Checks text and numbers and reports each outcome through KeywordAssertion. Text equality is
 * delegated directly, while the regex and number checks build a boolean plus pass and fail
 * messages describing the relation that held.
 */
package com.fpt.ivs.at.core.keywords.corekeyword;

import com.fpt.ivs.at.core.utilities.KeywordAssertion;

public class VerifyKeyword {

    public void verifyTextEqual(String text, String anotherText) {

        KeywordAssertion.assertEqual(text, anotherText);
    }

    public void verifyTextNotEqual(String text, String anotherText) {

        KeywordAssertion.assertNotEqual(text, anotherText);
    }

    public void verifyTextMatchRegex(String text, String regex) {
    	
    	// String.matches needs the whole text to match. Example: "abc123" fails "\\d+" but passes
    	// "abc\\d+".
    	KeywordAssertion.assertConditionFulfilled(text.matches(regex), text+" matched with regex: "+regex, text+" not matched with regex: "+regex);
    }

    /**
     * Uses Double.compareTo rather than primitive operators, so NaN equals NaN and counts as
     * larger than any number, and -0.0 is less than 0.0. Example: 3.0 ">" 2.0 passes with message
     * "3.0>2.0"; on failure the message shows the opposite relation. Unlike compareValue, "=" is
     * not accepted.
     */
    public void verifyNumberComparison(Double number, String compareOperator, Double anotherNumber) {
        switch (compareOperator) {
            case "==":
                KeywordAssertion.assertConditionFulfilled(number.compareTo(anotherNumber) == 0, number + "==" + anotherNumber, number + "!=" + anotherNumber);
                break;
            case "!=":
                KeywordAssertion.assertConditionFulfilled(number.compareTo(anotherNumber) != 0, number + "!=" + anotherNumber, number + "==" + anotherNumber);
                break;
            case ">":
                KeywordAssertion.assertConditionFulfilled(number.compareTo(anotherNumber) > 0, number + ">" + anotherNumber, number + "<=" + anotherNumber);
                break;
            case ">=":
                KeywordAssertion.assertConditionFulfilled(number.compareTo(anotherNumber) >= 0, number + ">=" + anotherNumber, number + "<" + anotherNumber);
                break;
            case "<":
                KeywordAssertion.assertConditionFulfilled(number.compareTo(anotherNumber) < 0, number + "<" + anotherNumber, number + ">=" + anotherNumber);
                break;
            case "<=":
                KeywordAssertion.assertConditionFulfilled(number.compareTo(anotherNumber) <= 0, number + "<=" + anotherNumber, number + ">" + anotherNumber);
                break;
            default:
                throw new RuntimeException("Unsupported compare operator. Use ==, !=, >, >=, <, <=");
        }
    }
}
