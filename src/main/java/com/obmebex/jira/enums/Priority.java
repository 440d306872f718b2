/*
 * Pairs each Jira priority with its label and numeric ID string, and indexes the constants by ID
 * for reverse lookup.
 */
package com.obmebex.jira.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-ified jira field values for priorities and their IDs.
 */
public enum Priority implements JiraEnum {
  BLOCKER("Blocker", "1"),
  CRITICAL("Critical", "2"),
  MAJOR("Major", "3"),
  MINOR("Minor", "4"),
  TRIVIAL("Trivial", "5");

  private String displayValue, jiraId;
  private static Map<String, Priority> jiraIdMap = new HashMap<>();

  Priority(String displayValue, String jiraId) {
    this.displayValue = displayValue;
    this.jiraId = jiraId;
  }

  static {
    for (Priority priority : Priority.values()) {
      jiraIdMap.put(priority.jiraId, priority);
    }
  }

  public String toString() {
    return this.displayValue;
  }

  public String getJiraId() {
    return this.jiraId;
  }

  /**
   * IDs run from "1" (BLOCKER) to "5" (TRIVIAL) as strings, so "0", "6" or " 1" match nothing and
   * give null.
   */
  public static Priority fromJiraId(String jiraId) {
    return jiraIdMap.get(jiraId);
  }
}
