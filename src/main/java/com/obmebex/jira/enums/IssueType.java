/*
 * Pairs each issue type with its label and Jira ID, and keeps two static indexes, one by ID and
 * one by label, both filled once when the class loads.
 */
package com.obmebex.jira.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-ified jira field values for issue types and their IDs.
 */
public enum IssueType implements JiraEnum {
  NEW_FEED("New Feed", "6"),
  FIX_FEED("Fix Feed", "7"),
  TEST_FEED("Test Feed", "11"),
  FEED_OPERATIONS("Feed Operations", "12");

  private String displayValue, jiraId;
  private static Map<String, IssueType> jiraIdMap = new HashMap<>();
  private static Map<String, IssueType> displayMap = new HashMap<>();

  IssueType(String displayValue, String jiraId) {
    this.displayValue = displayValue;
    this.jiraId = jiraId;
  }

  static {
    for (IssueType type : IssueType.values()) {
      jiraIdMap.put(type.jiraId, type);
      displayMap.put(type.displayValue, type);
    }
  }

  public String toString() {
    return this.displayValue;
  }

  public String getJiraId() {
    return this.jiraId;
  }

  public static IssueType fromJiraId(String jiraId) {
    return jiraIdMap.get(jiraId);
  }

  /**
   * Looks up by label and is case-sensitive, unlike valueOf, which takes the constant name: "Fix
   * Feed" gives FIX_FEED, while "fix feed" or "FIX_FEED" gives null.
   */
  public static IssueType fromString(String displayValue) {
    return displayMap.get(displayValue);
  }
}
