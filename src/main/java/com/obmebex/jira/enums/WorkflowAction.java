/*
 * Pairs each workflow action with its label and Jira ID, and indexes the actions by ID for reverse
 * lookup.
 */
package com.obmebex.jira.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-ified jira field values for workflow actions and their IDs.
 */
public enum WorkflowAction implements JiraEnum {
  ACCEPT("Accept", "21"),
  ASSIGN("Assign", "11"),
  /**
   * Shares ID "21" with ACCEPT.
   */
  BEGIN_FEED_EDITS("Begin Feed Edits", "21"),
  COMPLETE_EDITS("Complete Edits", "241"),
  DEPLOY("Deploy", "181"),
  REJECT_CHANGES("Reject Changes", "191"),
  VERIFY("Verify", "161");

  private String displayValue, jiraId;
  private static Map<String, WorkflowAction> jiraIdMap = new HashMap<>();

  WorkflowAction(String displayValue, String jiraId) {
    this.displayValue = displayValue;
    this.jiraId = jiraId;
  }

  static {
    // Puts run in declaration order and a repeated key replaces the earlier entry, so "21" ends up
    // mapped to BEGIN_FEED_EDITS and fromJiraId never returns ACCEPT.
    for (WorkflowAction action : WorkflowAction.values()) {
      jiraIdMap.put(action.jiraId, action);
    }
  }

  public String toString() {
    return this.displayValue;
  }

  public String getJiraId() {
    return this.jiraId;
  }

  public static WorkflowAction fromJiraId(String jiraId) {
    return jiraIdMap.get(jiraId);
  }
}
