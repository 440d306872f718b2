package com.obmebex.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obmebex.jira.JiraQueryBuilder.Direction;
import com.obmebex.jira.JiraQueryBuilder.Field;
import com.obmebex.jira.enums.Component;
import com.obmebex.jira.enums.CustomField;
import com.obmebex.jira.enums.IssueType;
import com.obmebex.jira.enums.Priority;
import com.obmebex.jira.enums.Status;
import com.obmebex.jira.enums.WorkflowAction;
import com.obmebex.standin.StandInJira;
import com.obmebex.standin.StandInJiraService;
import com.obmebex.ws.jira.model.RemoteComment;
import com.obmebex.ws.jira.model.RemoteComponent;
import com.obmebex.ws.jira.model.RemoteIssue;
import com.obmebex.ws.jira.model.RemoteUser;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each job of JiraController, over SOAP, against the stand-in Jira of stubs/. */
public class JiraControllerTest {
    private static StandInJira standIn;
    private static JiraController jira;

    @BeforeClass
    public static void start() throws Exception {
        standIn = new StandInJira(0);
        jira = new JiraController(standIn.url(), "alice", "alice-pass");
    }

    @AfterClass
    public static void stop() {
        standIn.stop();
    }

    /**
     * Sets only the feed id custom field, with summary "Feed <id>" and description "d", so the new
     * issue starts in PENDING_TRIAGE.
     */
    private static RemoteIssue create(String project, IssueType type, String feedId) throws RemoteException {
        return jira.createIssue(new JiraIssueBuilder(project, type, "Feed " + feedId, "d").customField(CustomField.FEED_ID, feedId));
    }

    private static String keys(RemoteIssue[] issues) {
        return Stream.of(issues).map(RemoteIssue::getKey).collect(Collectors.joining(" "));
    }

    /**
     * Looks the issue up by exact key and returns the status id of the first hit, which callers
     * compare with getJiraId.
     */
    private static String status(String key) throws RemoteException {
        return jira.queryJira(new JiraQueryBuilder().key(key))[0].getStatus();
    }

    @Test
    public void pingLogsIn() throws Exception {
        assertTrue(jira.ping());
        // A wrong password makes ping give false rather than throw.
        assertFalse(new JiraController(standIn.url(), "alice", "wrong").ping());
    }

    @Test
    public void createIssueStoresAllTheBuilderSets() throws Exception {
        // Components and feed ids are each given twice with an overlap: DISABLE, EXPIRE, EXPIRE
        // and 42, 43, 43, 44.
        RemoteIssue issue = jira.createIssue(new JiraIssueBuilder("NEW", IssueType.FIX_FEED, "Broken", "No jobs")
                .reporter("alice").assignee("bob").priority(Priority.MAJOR)
                .component(Component.DISABLE, Component.EXPIRE).component(List.of(Component.EXPIRE))
                .customField(CustomField.FEED_ID, "42", "43").customField(CustomField.FEED_ID, List.of("43", "44")));

        assertEquals("NEW-1", issue.getKey());
        assertEquals(Status.PENDING_TRIAGE.getJiraId(), issue.getStatus());
        assertEquals("7", issue.getType());
        assertEquals("alice bob 3", issue.getReporter() + " " + issue.getAssignee() + " " + issue.getPriority());
        assertEquals(Set.of("10151", "10152"), Stream.of(issue.getComponents()).map(RemoteComponent::getId).collect(Collectors.toSet()));
        assertEquals(1, issue.getCustomFieldValues().length);
        assertEquals("customfield_10042", issue.getCustomFieldValues()[0].getCustomfieldId());
        // Set.of throws on duplicate elements, so this also checks that the repeated 43 was not
        // sent twice.
        assertEquals(Set.of("42", "43", "44"), Set.of(issue.getCustomFieldValues()[0].getValues()));
    }

    @Test
    public void queryJiraWithABuilderFiltersOrdersAndLimits() throws Exception {
        RemoteIssue byFeedId = create("QRY", IssueType.FIX_FEED, "1");
        create("QRY", IssueType.NEW_FEED, "2");
        RemoteIssue accepted = create("QRY", IssueType.NEW_FEED, "3");
        jira.transitionIssue(accepted.getKey(), WorkflowAction.ACCEPT);
        create("QRY", IssueType.TEST_FEED, "1");
        create("OTHER", IssueType.FIX_FEED, "1");

        // Of QRY-1 (Fix, feed 1), QRY-2 (New, feed 2), QRY-3 (New, accepted) and QRY-4 (Test, feed
        // 1), the type filter drops QRY-4 and the OR group drops QRY-2, while the project drops
        // OTHER-1; newest first gives QRY-3, then QRY-1.
        JiraQueryBuilder query = new JiraQueryBuilder().projectIn("QRY").issueTypeIn(IssueType.FIX_FEED, IssueType.NEW_FEED)
                .statusIsNot(Status.CLOSED).resolved(false).startOr().customFieldMatches(CustomField.FEED_ID, "1").statusIs(Status.ACCEPTED).endOr()
                .orderBy(Field.CREATED_DATE, Direction.DESC);
        assertEquals(accepted.getKey() + " " + byFeedId.getKey(), keys(jira.queryJira(query)));
        // The limit cuts the same ordered result after one issue.
        assertEquals(accepted.getKey(), keys(jira.queryJira(query, 1)));
    }

    @Test
    public void queryJiraWithJql() throws Exception {
        RemoteIssue first = create("JQL", IssueType.TEST_FEED, "7");
        RemoteIssue second = create("JQL", IssueType.FIX_FEED, "8");
        create("JQL", IssueType.FIX_FEED, "9");

        // Test Feed matches the first issue and feed id 8 matches the second; feed 9 matches
        // neither, and key DESC puts the later key first.
        assertEquals(second.getKey() + " " + first.getKey(), keys(jira.queryJira(
                "project = JQL AND resolved IS EMPTY AND (issuetype = \"Test Feed\" OR \"Feed ID\" in (8, 10)) ORDER BY key DESC")));
        assertThrows(RemoteException.class, () -> jira.queryJira("project = JQL AND"));
        assertThrows(RemoteException.class, () -> jira.queryJira("nosuchfield = 1"));
    }

    @Test
    public void transitionIssueMovesTheStatusOnlyByOpenActions() throws Exception {
        String key = create("FLOW", IssueType.FIX_FEED, "1").getKey();

        jira.transitionIssue(key, WorkflowAction.ASSIGN);
        assertEquals(Status.PENDING_ACCEPTANCE.getJiraId(), status(key));
        assertThrows(IllegalArgumentException.class, () -> jira.transitionIssue(key, WorkflowAction.DEPLOY));
        jira.transitionIssue(key, WorkflowAction.ACCEPT.getJiraId());
        assertEquals(Status.ACCEPTED.getJiraId(), status(key));
        assertThrows(RemoteException.class, () -> jira.transitionIssue(key, WorkflowAction.DEPLOY.getJiraId()));
    }

    @Test
    public void addCommentStoresItOnTheIssue() throws Exception {
        String key = create("NOTE", IssueType.FIX_FEED, "1").getKey();
        RemoteComment comment = new RemoteComment();
        comment.setBody("Looked at it");

        jira.addComment(key, comment);
        RemoteComment stored = StandInJiraService.comments(key).get(0);
        assertEquals("alice: Looked at it", stored.getAuthor() + ": " + stored.getBody());
    }

    @Test
    public void getResolutionDateIsSetByDeploy() throws Exception {
        String key = create("DONE", IssueType.FIX_FEED, "1").getKey();
        assertNull(jira.getResolutionDate(key));

        for (WorkflowAction action : new WorkflowAction[] {WorkflowAction.ACCEPT, WorkflowAction.BEGIN_FEED_EDITS,
                WorkflowAction.COMPLETE_EDITS, WorkflowAction.VERIFY, WorkflowAction.DEPLOY}) {
            jira.transitionIssue(key, action);
        }
        Calendar resolved = jira.getResolutionDate(key);
        assertTrue(Math.abs(System.currentTimeMillis() - resolved.getTimeInMillis()) < 60_000);
        // resolvedOn matches the whole day of the resolution, and no other test closes an issue,
        // so this key is the only hit.
        assertEquals(key, keys(jira.queryJira(new JiraQueryBuilder().statusIs(Status.CLOSED).resolvedOn(resolved.getTime()))));
    }

    @Test
    public void getUserGivesNameFullNameAndEmail() throws Exception {
        RemoteUser bob = jira.getUser("bob");
        assertEquals("bob, Bob Baker, bob@example.com", bob.getName() + ", " + bob.getFullname() + ", " + bob.getEmail());
        // An unknown user name gives null, not an exception.
        assertNull(jira.getUser("nobody"));
    }
}
