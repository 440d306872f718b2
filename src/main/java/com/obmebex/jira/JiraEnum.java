/*
 * Contract for values that carry a display name and a Jira id.
 */
package com.obmebex.jira;

public interface JiraEnum {
    String toString();
    String getJiraId();
}
