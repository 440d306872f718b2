package com.obmebex.jira.enums;

/**
 * Abstract interface for enums encapsulating jira field string values and ids.
 */

public interface JiraEnum {
  /**
   * Object already supplies toString, so this forces nothing; each enum here overrides it to
   * return the display value.
   */
  public String toString();
  public String getJiraId();
}
