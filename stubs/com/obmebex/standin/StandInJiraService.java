/*
 * STAND-IN, not a Jira server: the Jira SOAP service in memory, with the users of users.txt and one
 * workflow. It prints one line a call: operation, issue key (or user), outcome.
 */
package com.obmebex.standin;

import com.obmebex.jira.enums.Status;
import com.obmebex.jira.enums.WorkflowAction;
import com.obmebex.ws.jira.JiraSoapService;
import com.obmebex.ws.jira.model.RemoteComment;
import com.obmebex.ws.jira.model.RemoteFieldValue;
import com.obmebex.ws.jira.model.RemoteIssue;
import com.obmebex.ws.jira.model.RemoteNamedObject;
import com.obmebex.ws.jira.model.RemoteUser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInJiraService implements JiraSoapService {

    /** An issue as stored, with what RemoteIssue does not carry. */
    static class Stored {
        final RemoteIssue issue;
        Calendar resolved;
        final List<RemoteComment> comments = new ArrayList<>();

        Stored(RemoteIssue issue) {
            this.issue = issue;
        }
    }

    private record Transition(Status from, WorkflowAction action, Status to) {
    }

    private static final List<Transition> WORKFLOW = List.of(
            new Transition(Status.PENDING_TRIAGE, WorkflowAction.ASSIGN, Status.PENDING_ACCEPTANCE),
            new Transition(Status.PENDING_TRIAGE, WorkflowAction.ACCEPT, Status.ACCEPTED),
            new Transition(Status.PENDING_ACCEPTANCE, WorkflowAction.ACCEPT, Status.ACCEPTED),
            new Transition(Status.ACCEPTED, WorkflowAction.BEGIN_FEED_EDITS, Status.IN_PROGRESS),
            new Transition(Status.IN_PROGRESS, WorkflowAction.COMPLETE_EDITS, Status.PENDING_VERIFICATION),
            new Transition(Status.PENDING_VERIFICATION, WorkflowAction.VERIFY, Status.PENDING_DEPLOY),
            new Transition(Status.PENDING_VERIFICATION, WorkflowAction.REJECT_CHANGES, Status.IN_PROGRESS),
            new Transition(Status.PENDING_DEPLOY, WorkflowAction.DEPLOY, Status.CLOSED));

    /** name to {name, password, full name, e-mail} */
    private static final Map<String, String[]> users = new HashMap<>();
    private static final Map<String, String> tokenUsers = new HashMap<>();
    private static final Map<String, Stored> issues = new LinkedHashMap<>();
    private static final Map<String, Integer> lastNumbers = new HashMap<>();

    private interface Call<T> {
        T run() throws RemoteException;
    }

    static synchronized void reset() throws IOException {
        users.clear();
        tokenUsers.clear();
        issues.clear();
        lastNumbers.clear();
        try (InputStream in = StandInJiraService.class.getResourceAsStream("users.txt")) {
            new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(line -> !line.isBlank() && !line.startsWith("#"))
                    .map(line -> line.split(",", 4)).forEach(user -> users.put(user[0], user));
        }
    }

    /** The comments stored on an issue, for tests to look at. */
    public static synchronized List<RemoteComment> comments(String issueKey) throws RemoteException {
        return new ArrayList<>(stored(issueKey).comments);
    }

    /** Runs one call under the lock and prints its line. */
    private static synchronized <T> T call(String operation, String key, Call<T> call) throws RemoteException {
        try {
            T result = call.run();
            System.out.printf("stand-in Jira: %s %s ok%n", operation, key);
            return result;
        } catch (RemoteException | RuntimeException e) {
            System.out.printf("stand-in Jira: %s %s fault: %s%n", operation, key, e.getMessage());
            throw e;
        }
    }

    private static String user(String token) throws RemoteException {
        String user = tokenUsers.get(token);
        if (user == null) {
            throw new RemoteException("Not logged in: unknown token");
        }
        return user;
    }

    private static Stored stored(String issueKey) throws RemoteException {
        Stored stored = issues.get(issueKey);
        if (stored == null) {
            throw new RemoteException("No issue " + issueKey);
        }
        return stored;
    }

    private static List<Transition> open(Stored stored) {
        return WORKFLOW.stream().filter(t -> t.from().getJiraId().equals(stored.issue.getStatus())).toList();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    public String login(String name, String password) throws RemoteException {
        return call("login", name, () -> {
            String[] user = users.get(name);
            if (user == null || !user[1].equals(password)) {
                throw new RemoteException("Wrong user name or password");
            }
            // Tokens stay valid until reset() and are never checked for age, while a Jira server's
            // login sessions time out.
            String token = UUID.randomUUID().toString();
            tokenUsers.put(token, name);
            return token;
        });
    }

    public RemoteIssue[] getIssuesFromJqlSearch(String token, String jql, int max) throws RemoteException {
        return call("getIssuesFromJqlSearch", jql, () -> {
            user(token);
            Jql query = new Jql(jql);
            return issues.values().stream().filter(query.filter).sorted(query.order).limit(max)
                    .map(stored -> stored.issue).toArray(RemoteIssue[]::new);
        });
    }

    public RemoteIssue createIssue(String token, RemoteIssue issue) throws RemoteException {
        return call("createIssue", issue == null ? null : issue.getProject(), () -> {
            user(token);
            // Only project, type and summary are checked. Assignee and components are stored as
            // sent without being looked up, whereas a Jira server refuses an unknown user or
            // component.
            if (issue == null || empty(issue.getProject()) || empty(issue.getType()) || empty(issue.getSummary())) {
                throw new RemoteException("An issue needs a project, a type and a summary");
            }
            issue.setKey(issue.getProject() + "-" + lastNumbers.merge(issue.getProject(), 1, Integer::sum));
            issue.setCreated(Calendar.getInstance());
            issue.setStatus(Status.PENDING_TRIAGE.getJiraId());
            issue.setResolution(null);
            issues.put(issue.getKey(), new Stored(issue));
            return issue;
        });
    }

    public RemoteNamedObject[] getAvailableActions(String token, String issueKey) throws RemoteException {
        return call("getAvailableActions", issueKey, () -> {
            user(token);
            return open(stored(issueKey)).stream()
                    .map(t -> new RemoteNamedObject(t.action().getJiraId(), t.action().toString()))
                    .toArray(RemoteNamedObject[]::new);
        });
    }

    public RemoteIssue progressWorkflowAction(String token, String issueKey, String actionId, RemoteFieldValue[] fields)
            throws RemoteException {
        return call("progressWorkflowAction " + actionId, issueKey, () -> {
            user(token);
            Stored stored = stored(issueKey);
            // The fields argument is never read, so field values sent with a transition are
            // dropped; a Jira server applies them to the issue.
            Transition transition = open(stored).stream().filter(t -> t.action().getJiraId().equals(actionId))
                    .findFirst().orElseThrow(() -> new RemoteException(String.format(
                            "Action %s is not open from the status of %s", actionId, issueKey)));
            stored.issue.setStatus(transition.to().getJiraId());
            if (transition.action() == WorkflowAction.DEPLOY) {
                stored.issue.setResolution("Fixed");
                stored.resolved = Calendar.getInstance();
            }
            return stored.issue;
        });
    }

    public void addComment(String token, String issueKey, RemoteComment comment) throws RemoteException {
        call("addComment", issueKey, () -> {
            String author = user(token);
            return stored(issueKey).comments.add(new RemoteComment(author, comment.getBody(), Calendar.getInstance()));
        });
    }

    public Calendar getResolutionDateByKey(String token, String issueKey) throws RemoteException {
        return call("getResolutionDateByKey", issueKey, () -> {
            user(token);
            return stored(issueKey).resolved;
        });
    }

    public RemoteUser getUser(String token, String name) throws RemoteException {
        return call("getUser", name, () -> {
            user(token);
            String[] user = users.get(name);
            return user == null ? null : new RemoteUser(name, user[2], user[3]);
        });
    }
}
