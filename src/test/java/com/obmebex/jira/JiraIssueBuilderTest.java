/*
 * Unit tests of JiraIssueBuilder alone, with no server. Each required constructor argument rejects
 * null with IllegalArgumentException. build() leaves priority, components and custom field values
 * null when none were given.
 */
package com.obmebex.jira;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.obmebex.jira.enums.IssueType;
import com.obmebex.ws.jira.model.RemoteIssue;

import org.junit.Test;

/** What build() sends, ids and accumulated values, is checked through JiraControllerTest's createIssue. */
public class JiraIssueBuilderTest {

    @Test
    public void everyRequiredArgumentIsChecked() {
        // Only one argument is null in each call, so each check is tested on its own.
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder(null, IssueType.FIX_FEED, "s", "d"));
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder("FEED", null, "s", "d"));
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder("FEED", IssueType.FIX_FEED, null, "d"));
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder("FEED", IssueType.FIX_FEED, "s", null));
    }

    @Test
    public void optionalFieldsStayUnsetUntilGiven() {
        RemoteIssue issue = new JiraIssueBuilder("FEED", IssueType.NEW_FEED, "s", "d").build();
        assertNull(issue.getPriority());
        assertNull(issue.getComponents());
        assertNull(issue.getCustomFieldValues());
    }
}
