/*
 * Pairs each component with its display label and Jira ID, and indexes the constants by ID so that
 * IDs read back from Jira map to constants.
 */
package com.obmebex.jira.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-ified jira field values for component names and their IDs.
 */
public enum Component implements JiraEnum {
  DISABLE("Disable Feed / Source", "10151"),
  EXPIRE("Expire Jobs", "10152"),
  TEMP_HIDE("Temporarily Hide Feed / Source", "10153"),
  RENAME("Rename Feed / Source", "10154");

  private String displayValue, jiraId;
  private static Map<String, Component> jiraIdMap = new HashMap<>();

  Component(String displayValue, String jiraId) {
    this.displayValue = displayValue;
    this.jiraId = jiraId;
  }

  static {
    // This runs after all constants are built, so every ID is indexed.
    for (Component component : Component.values()) {
      jiraIdMap.put(component.jiraId, component);
    }
  }

  public String toString() {
    return this.displayValue;
  }

  public String getJiraId() {
    return this.jiraId;
  }

  /**
   * The ID must match exactly: "10153" gives TEMP_HIDE, and an unknown ID or null gives null.
   */
  public static Component fromJiraId(String jiraId) {
    return jiraIdMap.get(jiraId);
  }
}
