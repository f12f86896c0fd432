/*
 * Checks an API response against expected values. Each method reads one property of the
 * ResponseObject through a new APIRequestKeyword and passes a boolean, an expected-value message
 * and a real-value message to KeywordAssertion.
 */
package com.fpt.ivs.at.core.keywords.apikeyword;

import com.fpt.ivs.at.core.object.ResponseObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertion;

public class VerifyKeyword {

    public void verifyStatusCode(ResponseObject response, Integer expectedStatusCode) {

        int realStatusCode = new APIRequestKeyword().getResponseStatusCode(response);

        // The int is compared with the Integer, which unboxes expectedStatusCode, so a null
        // expected code throws NullPointerException before any assertion is made.
        KeywordAssertion.assertConditionFulfilled(realStatusCode == expectedStatusCode, "Expected response code: " + expectedStatusCode, "Real response code: " + realStatusCode);
    }

    public void verifyResponseHeaderValue(ResponseObject response, String header, String expectedHeaderValue) {

        String headerValue = new APIRequestKeyword().getResponseHeader(response, header);

        KeywordAssertion.assertConditionFulfilled(headerValue.equals(expectedHeaderValue), "Expected header value: " + expectedHeaderValue, "Real header value: " + headerValue);
    }

}
