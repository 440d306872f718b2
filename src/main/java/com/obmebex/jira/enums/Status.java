/*
 * Pairs each workflow status with its label and Jira ID, and indexes the constants by ID so that a
 * status reported by Jira maps back to a constant.
 */
package com.obmebex.jira.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-ified jira field values for status names and their IDs.
 */
public enum Status implements JiraEnum {
  ACCEPTED("Accepted", "10002"),
  CLOSED("Closed", "6"),
  DEFERRED("Deferred", "10010"),
  FAILED_VERIFICATION("Failed Verification", "10038"),
  PENDING_ACCEPTANCE("Pending Acceptance", "10001"),
  PENDING_ASSIGNMENT("Pending Assignment", "10033"),
  PENDING_CLIENT("Pending Client response","10037"),
  PENDING_DEPLOY("Pending Deploy", "10018"),
  PENDING_DEV("Pending Dev Input", "10035"),
  PENDING_ENGINE_CHANGE("Pending Engine Change", "10017"),
  PENDING_NON_TECH("Pending Non-Technical Input", "10036"),
  PENDING_TECH("Pending Technical Input", "10034"),
  PENDING_VERIFICATION("Pending Verification", "10008"),
  /**
   * The label begins in lower case, so toString gives "on Backlog".
   */
  BACKLOG("on Backlog", "10022"),
  IN_PROGRESS("In Progress", "3"),
  PENDING_CLOSURE("Pending Closure", "10007"),
  PENDING_REVIEW("Pending Review", "5"),
  PENDING_REQUIREMENTS("Pending Requirements", "10006"),
  PENDING_TRIAGE("Pending Triage", "10000"),
  REOPENED("Reopened", "4");

  private String displayValue, jiraId;
  private static Map<String, Status> jiraIdMap = new HashMap<>();

  Status(String displayValue, String jiraId) {
    this.displayValue = displayValue;
    this.jiraId = jiraId;
  }

  static {
    // The map is filled after the constants exist. Every ID here is distinct, so each constant
    // keeps its own map entry.
    for (Status status : Status.values()) {
      jiraIdMap.put(status.jiraId, status);
    }
  }

  public String toString() {
    return this.displayValue;
  }

  public String getJiraId() {
    return this.jiraId;
  }

  /**
   * The ID must match the exact string: "3" gives IN_PROGRESS, while "03" gives null.
   */
  public static Status fromJiraId(String jiraId) {
    return jiraIdMap.get(jiraId);
  }
}
