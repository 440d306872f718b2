/*
 * Checks the JQL text that JiraQueryBuilder.build() returns, with no server involved. Every clause
 * method appends one clause, and clauses join with AND in call order. Values are double-quoted, OR
 * groups are put in parentheses, and ORDER BY comes last.
 */
package com.obmebex.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.obmebex.jira.JiraQueryBuilder.Direction;
import com.obmebex.jira.JiraQueryBuilder.Field;
import com.obmebex.jira.enums.CustomField;
import com.obmebex.jira.enums.IssueType;
import com.obmebex.jira.enums.Status;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;

public class JiraQueryBuilderTest {

    @Test
    public void eachClauseKindIsWrittenAndJoinedWithAnd() {
        // resolved(true) gives IS NOT EMPTY, but customFieldEmpty(true) gives IS EMPTY. Statuses
        // and types are written by display name. The list form of customFieldMatches is put in
        // parentheses. appendClause text goes in unquoted.
        String jql = new JiraQueryBuilder()
                .projectIn("FEED", "OPS")
                .key("FEED-1")
                .keyIn("FEED-2")
                .statusIs(Status.BACKLOG)
                .statusIsNot(Status.CLOSED)
                .issueTypeIn(IssueType.NEW_FEED, IssueType.FIX_FEED)
                .issueTypeIn(Arrays.asList(IssueType.TEST_FEED))
                .resolved(true)
                .resolved(false)
                .customFieldEmpty(CustomField.FEED_ID, true)
                .customFieldEmpty(CustomField.ATS, false)
                .customFieldMatches(CustomField.FEED_URL, "example")
                .customFieldMatches(CustomField.SLA, Arrays.asList("gold"))
                .appendClause("priority = Major")
                .build();
        assertEquals("project in (\"FEED\",\"OPS\") AND key = \"FEED-1\" AND key in (\"FEED-2\")"
                + " AND status = \"on Backlog\" AND status != \"Closed\" AND issuetype in (\"New Feed\",\"Fix Feed\")"
                + " AND issuetype in (\"Test Feed\") AND resolved IS NOT EMPTY AND resolved IS EMPTY"
                + " AND \"Feed ID\" IS EMPTY AND \"ATS\" IS NOT EMPTY AND \"Source URL\" ~ \"example\""
                + " AND (\"SLA\" ~ \"gold\") AND priority = Major", jql);
    }

    @Test
    public void orGroupsAreParenthesisedAndCannotNestOrStayOpen() {
        assertEquals("key = \"a\" AND (key = \"b\" OR key = \"c\")",
                new JiraQueryBuilder().key("a").startOr().key("b").key("c").endOr().build());

        // Nesting, closing a group that was never opened, and building with a group still open
        // each throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new JiraQueryBuilder().startOr().startOr());
        assertThrows(IllegalStateException.class, () -> new JiraQueryBuilder().endOr());
        assertThrows(IllegalStateException.class, () -> new JiraQueryBuilder().startOr().key("a").build());
    }

    @Test
    public void dayRangesRollOverMonthAndYearEnds() {
        // GregorianCalendar months start at 0, so 23:30 on January 31 gives the range from that
        // day up to, but not including, February 1; the time of day is dropped.
        assertEquals("createdDate >= \"2026-01-31\" AND createdDate < \"2026-02-01\"",
                new JiraQueryBuilder().createdOn(new GregorianCalendar(2026, 0, 31, 23, 30).getTime()).build());
        assertEquals("resolutiondate >= \"2026-12-31\" AND resolutiondate < \"2027-01-01\"",
                new JiraQueryBuilder().resolvedOn(new GregorianCalendar(2026, 11, 31).getTime()).build());
    }

    @Test
    public void orderByFollowsTheClausesInCallOrder() {
        // With no clauses, the result still starts with the space before ORDER BY, and the
        // direction defaults to ASC.
        assertEquals(" ORDER BY \"createdDate\" ASC", new JiraQueryBuilder().orderBy(Field.CREATED_DATE).build());
        assertEquals("project in (\"FEED\") ORDER BY \"status\" DESC, \"key\" ASC",
                new JiraQueryBuilder().projectIn("FEED").orderBy(Field.STATUS, Direction.DESC).orderBy(Field.KEY).build());
    }
}
