package com.fpt.ivs.akaAT.common;

/**
 * Assert types are EQUALS, CONTAINS, EQUALS_IGNORE_CASE, CONTAINS_IGNORE_CASE, GREATER_THAN, LESS_THAN,
 * GREATER_THAN_OR_EQUALS, LESS_THAN_OR_EQUALS, SUM, AVERAGE, EMPTY, NOT_EMPTY, EXIST, NOT_EXIST
 * 
 */
public enum AssertType {
EQUALS, CONTAINS, EQUALS_IGNORE_CASE, CONTAINS_IGNORE_CASE, GREATER_THAN, LESS_THAN,  GREATER_THAN_OR_EQUALS,  LESS_THAN_OR_EQUALS, SUM, AVERAGE, EMPTY, NOT_EMPTY, EXIST, NOT_EXIST;
  
  /**
   * Get AssertType by name value
   * 
   * @param name The name of AssertType
   * @return AssertType value
   */
  public static AssertType getAssertType(String name) {
    // Matches the constant name exactly and is case-sensitive. An unknown or null name gives null
    // rather than the exception valueOf would throw.
    for (AssertType assertType : AssertType.values()) {
      if (assertType.toString().equals(name)) {
        return assertType;
      }
    }
    return null;
  }
}
