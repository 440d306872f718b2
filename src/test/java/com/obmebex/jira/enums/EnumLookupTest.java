/*
 * Checks the enums' id and name lookups. Ids match exactly as strings, so "01" is not "1" and a
 * display name is not an id. Unknown ones give null, and fromString is case-sensitive.
 */
package com.obmebex.jira.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnumLookupTest {

    @Test
    public void idsLookUpTheirConstantAndUnknownIdsGiveNull() {
        assertEquals(Status.BACKLOG, Status.fromJiraId("10022"));
        assertEquals(Priority.BLOCKER, Priority.fromJiraId("1"));
        assertEquals(Component.RENAME, Component.fromJiraId("10154"));
        assertEquals(CustomField.COUNTRIES, CustomField.fromJiraId("customfield_10044"));
        assertEquals(IssueType.TEST_FEED, IssueType.fromJiraId("11"));
        assertNull(Status.fromJiraId("999"));
        assertNull(Priority.fromJiraId("01"));
        assertNull(CustomField.fromJiraId("Feed ID"));
    }

    @Test
    public void issueTypeNamesMatchExactly() {
        assertEquals(IssueType.FIX_FEED, IssueType.fromString("Fix Feed"));
        assertNull(IssueType.fromString("fix feed"));
    }

    @Test
    public void sharedWorkflowIdGivesTheLaterAction() {
        assertEquals("21", WorkflowAction.ACCEPT.getJiraId());
        assertEquals(WorkflowAction.BEGIN_FEED_EDITS, WorkflowAction.fromJiraId("21"));
    }
}
