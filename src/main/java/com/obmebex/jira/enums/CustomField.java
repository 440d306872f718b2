/*
 * Names the Jira custom fields, each with a readable label and the field key Jira uses, and
 * indexes them by that key for reverse lookup. toString yields the label, while getJiraId and
 * fromJiraId deal in the key.
 */
package com.obmebex.jira.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-ified jira field values for custom field names and their IDs.
 */
public enum CustomField implements JiraEnum {
  AGG_PRIORITY("Agg Priority", "customfield_10106"),
  ATS("ATS", "customfield_10049"),
  APPROXIMATE_JOB_VOLUME("Approximate Job Volume", "customfield_10045"),
  BUSINESS_STATUS("Business Status", "customfield_10090"),
  /**
   * The deprecated constant is still an ordinary member, so the static block indexes its key and
   * fromJiraId can still return it.
   */
  @Deprecated
  COUNTRIES("Countries", "customfield_10044"),
  COUNTRY("Feed Owning Country", "customfield_10290"),
  ERROR_STATUS("Error Status", "customfield_10240"),
  FAILED_VERIFICATION("Failed Verification", "customfield_10292"),
  FEED_DETAILS_URL("Feed Details Page", "customfield_10046"),
  FEED_ID("Feed ID", "customfield_10042"),
  FEED_OWNER("Feed Owner", "customfield_10252"),
  FEED_TYPE("Feed Type", "customfield_10050"),
  /**
   * Labels need not echo constant names: FEED_URL prints as "Source URL".
   */
  FEED_URL("Source URL", "customfield_10094"),
  ISSUE_OWNER("Current Issue Owner", "customfield_10291"),
  NON_TECH_OWNER("Non-Tech question owner", "customfield_10293"),
  PRIORITY("Priority Issue", "customfield_10295"),
  QUESTIONS("Reason for jira request", "customfield_10296"),
  SALESPERSON("Salesperson", "customfield_10103"),
  SLA("SLA", "customfield_10297"),
  SOURCE_ID("SourceID", "customfield_10490"),
  SOURCE_TYPE("Source Type", "customfield_10061"),
  TIME_KEEPER("Timekeeper", "customfield_10298"),
  WATCHERS("Watchers", "customfield_10130"),
  VERIFIER("Verifier", "customfield_10003");

  private String displayValue;
  private String jiraId;
  private static Map<String, CustomField> jiraIdMap = new HashMap<>();

  CustomField(String displayValue, String jiraId) {
    this.displayValue = displayValue;
    this.jiraId = jiraId;
  }

  static {
    for (CustomField field : CustomField.values()) {
      jiraIdMap.put(field.jiraId, field);
    }
  }

  public String toString() {
    return this.displayValue;
  }

  public String getJiraId() {
    return this.jiraId;
  }

  /**
   * Keys include the "customfield_" prefix: "customfield_10042" gives FEED_ID, while "10042" alone
   * gives null.
   */
  public static CustomField fromJiraId(String jiraId) {
    return jiraIdMap.get(jiraId);
  }
}
