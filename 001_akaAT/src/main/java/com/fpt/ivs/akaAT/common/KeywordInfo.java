package com.fpt.ivs.akaAT.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a keyword class as a keyword. The runner keeps only methods with a
 * non-empty description. Priority 0 is the default, 3 stops the scenario and 4 stops the plan
 * when the keyword fails.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface KeywordInfo {
    String description();

    int priority() default 0;
}
