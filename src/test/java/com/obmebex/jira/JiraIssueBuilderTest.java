package com.obmebex.jira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.obmebex.jira.enums.Component;
import com.obmebex.jira.enums.CustomField;
import com.obmebex.jira.enums.IssueType;
import com.obmebex.jira.enums.Priority;
import com.obmebex.ws.jira.model.RemoteComponent;
import com.obmebex.ws.jira.model.RemoteCustomFieldValue;
import com.obmebex.ws.jira.model.RemoteIssue;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class JiraIssueBuilderTest {

    @Test
    public void everyRequiredArgumentIsChecked() {
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder(null, IssueType.FIX_FEED, "s", "d"));
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder("FEED", null, "s", "d"));
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder("FEED", IssueType.FIX_FEED, null, "d"));
        assertThrows(IllegalArgumentException.class, () -> new JiraIssueBuilder("FEED", IssueType.FIX_FEED, "s", null));
    }

    @Test
    public void buildSendsIdsAndAccumulatedValues() {
        RemoteIssue issue = new JiraIssueBuilder("FEED", IssueType.FIX_FEED, "Broken feed", "It stopped")
                .reporter("alice")
                .priority(Priority.CRITICAL)
                .component(Component.DISABLE, Component.EXPIRE)
                .component(Arrays.asList(Component.EXPIRE, Component.RENAME))
                .customField(CustomField.FEED_ID, "42", "43")
                .customField(CustomField.FEED_ID, Arrays.asList("43", "44"))
                .build();

        assertEquals("FEED", issue.getProject());
        assertEquals("7", issue.getType());
        assertEquals("2", issue.getPriority());
        assertEquals("alice", issue.getReporter());
        assertNull(issue.getAssignee());
        Set<String> components = new TreeSet<String>();
        for (RemoteComponent component : issue.getComponents()) {
            components.add(component.getId());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("10151", "10152", "10154")), components);
        RemoteCustomFieldValue[] values = issue.getCustomFieldValues();
        assertEquals(1, values.length);
        assertEquals("customfield_10042", values[0].getCustomfieldId());
        String[] sorted = values[0].getValues();
        Arrays.sort(sorted);
        assertArrayEquals(new String[] {"42", "43", "44"}, sorted);

        RemoteIssue bare = new JiraIssueBuilder("FEED", IssueType.NEW_FEED, "s", "d").build();
        assertNull(bare.getComponents());
        assertNull(bare.getCustomFieldValues());
    }
}
