import com.obmebex.jira.JiraController;
import com.obmebex.jira.JiraIssueBuilder;
import com.obmebex.jira.JiraQueryBuilder;
import com.obmebex.jira.JiraQueryBuilder.Direction;
import com.obmebex.jira.JiraQueryBuilder.Field;
import com.obmebex.jira.enums.Component;
import com.obmebex.jira.enums.CustomField;
import com.obmebex.jira.enums.IssueType;
import com.obmebex.jira.enums.Priority;
import com.obmebex.jira.enums.Status;
import com.obmebex.jira.enums.WorkflowAction;
import com.obmebex.ws.jira.model.RemoteComment;
import com.obmebex.ws.jira.model.RemoteIssue;
import com.obmebex.ws.jira.model.RemoteUser;

/**
 * Files an issue on the Jira at the URL given (the stand-in's, as user alice), takes it through the
 * workflow, comments on it, finds it again and reads its resolution date and its assignee.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        JiraController jira = new JiraController(args[0], "alice", "alice-pass");

        // The four constructor arguments are required, and a null in any of them throws
        // IllegalArgumentException; the chained setters are optional.
        RemoteIssue issue = jira.createIssue(new JiraIssueBuilder("FEED", IssueType.FIX_FEED, "Feed 42 is down", "No jobs since Monday")
                .assignee("bob").priority(Priority.MAJOR).component(Component.DISABLE).customField(CustomField.FEED_ID, "42"));
        String key = issue.getKey();
        System.out.println("Created " + key);

        for (WorkflowAction action : new WorkflowAction[] {WorkflowAction.ACCEPT, WorkflowAction.BEGIN_FEED_EDITS,
                WorkflowAction.COMPLETE_EDITS, WorkflowAction.VERIFY, WorkflowAction.DEPLOY}) {
            jira.transitionIssue(key, action);
        }
        RemoteComment comment = new RemoteComment();
        comment.setBody("Fixed and deployed");
        jira.addComment(key, comment);

        JiraQueryBuilder query = new JiraQueryBuilder().projectIn("FEED").statusIs(Status.CLOSED)
                .customFieldMatches(CustomField.FEED_ID, "42").orderBy(Field.CREATED_DATE, Direction.DESC);
        for (RemoteIssue found : jira.queryJira(query, 10)) {
            // getStatus holds a status id, and fromJiraId turns it back into its constant, or into
            // null for an id it doesn't know.
            System.out.println("Found " + found.getKey() + ": " + Status.fromJiraId(found.getStatus()) + ", " + found.getResolution());
        }
        System.out.println("Resolved " + jira.getResolutionDate(key).getTime());
        RemoteUser assignee = jira.getUser(issue.getAssignee());
        System.out.println("Assignee " + assignee.getFullname() + " <" + assignee.getEmail() + ">");
    }
}
