/*
 * Wraps a Jira SOAP service so callers can query, create, transition and comment on issues, read
 * resolution dates and look up users. Every remote operation first calls getToken, which logs in
 * again with the stored credentials, so no session token is kept between calls. The builder-based
 * overloads turn a JiraQueryBuilder or JiraIssueBuilder into a JQL string or RemoteIssue and hand
 * it to the plain forms. ping runs a login on a shared thread pool with a time limit to report
 * whether Jira can be reached.
 */
package com.obmebex.jira;

import com.obmebex.atlassian_ws.jiraservice.JiraServiceFactory;
import com.obmebex.jira.enums.JiraEnum;
import com.obmebex.ws.jira.JiraSoapService;
import com.obmebex.ws.jira.model.RemoteComment;
import com.obmebex.ws.jira.model.RemoteIssue;
import com.obmebex.ws.jira.model.RemoteNamedObject;
import com.obmebex.ws.jira.model.RemoteUser;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

public class JiraController {
    private final static Logger log = Logger.getLogger(JiraController.class);

    /**
     * Set once in the constructor by the factory and used by every remote call.
     */
    private JiraSoapService jira;
    /**
     * Kept so that getToken can log in again for each request.
     */
    private final String jiraUser;
    private final String jiraPass;

    /**
     * Static, so one cached pool is shared by every instance; it only runs ping's login tasks and
     * creates threads as needed.
     */
    private final static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The URL and credentials go to the factory, and the credentials are also kept for the logins
     * that later calls make.
     */
    public JiraController(String jiraUrl, String jiraUser, String jiraPass) throws ServiceException {

        this.jiraUser = jiraUser;
        this.jiraPass = jiraPass;
        JiraServiceFactory jiraServiceFactory = new JiraServiceFactory();
        jira = jiraServiceFactory.getConfiguredJiraService(jiraUrl, jiraUser, jiraPass);
    }

    public RemoteIssue[] queryJira(JiraQueryBuilder jiraQueryBuilder) throws RemoteException {
        return queryJira(jiraQueryBuilder, null);
    }

    public RemoteIssue[] queryJira(JiraQueryBuilder jiraQueryBuilder, Integer limit) throws RemoteException {
        return queryJira(jiraQueryBuilder.build(), limit);
    }

    public RemoteIssue[] queryJira(String jqlQuery) throws RemoteException {
        return queryJira(jqlQuery, null);
    }

    /**
     * All query overloads end here; a builder is first turned into JQL by its build method.
     */
    public RemoteIssue[] queryJira(String jqlQuery, Integer limit) throws RemoteException {
        if (limit == null) {
            // A missing limit becomes a cap of 5000 issues on the search.
            limit = 5000;
        }
        return jira.getIssuesFromJqlSearch(getToken(), jqlQuery, limit);
    }

    public RemoteIssue createIssue(JiraIssueBuilder jiraIssueBuilder) throws RemoteException {
        return createIssue(jiraIssueBuilder.build());
    }

    public RemoteIssue createIssue(RemoteIssue remoteIssue) throws RemoteException {
        return jira.createIssue(getToken(), remoteIssue);
    }

    /**
     * Fetches the actions Jira offers for the issue in its current state and requires one whose
     * name equals action.toString() before it progresses the workflow.
     */
    public void transitionIssue(String issueKey, JiraEnum action) throws RemoteException, IllegalArgumentException {
        final RemoteNamedObject[] actions = jira.getAvailableActions(getToken(),issueKey);

        String actionId = null;
        // The first action whose name matches wins; a name match is case-sensitive.
        for (final RemoteNamedObject actionObject : actions) {
            if (actionObject.getName().equals(action.toString())) {
                actionId = actionObject.getId();
                break;
            }
        }
        if (actionId != null) {
            // This makes a second login, since getToken was already called for the action list.
            jira.progressWorkflowAction(getToken(), issueKey, action.getJiraId(), null);
        } else {
            // Thrown when the issue's current state offers no action with that name, for example
            // when the issue is already closed.
            throw new IllegalArgumentException(String.format("No workflow action with name '%s' available for issue %s", action.toString(), issueKey));
        }
    }

    /**
     * Sends the given id straight to Jira without checking the available actions first.
     */
    public void transitionIssue(String issueKey, String actionId) throws RemoteException {
        jira.progressWorkflowAction(getToken(), issueKey, actionId, null);
    }

    public void addComment(String issueKey, RemoteComment comment) throws RemoteException {
        jira.addComment(getToken(), issueKey, comment);
    }

    public Calendar getResolutionDate(String key) throws RemoteException {
        return jira.getResolutionDateByKey(getToken(), key);
    }
    
    public RemoteUser getUser(String username) throws RemoteException {
    	return jira.getUser(getToken(), username);
    }

    /**
     * Reports reachability by trying a login; it returns true only if the login finishes without
     * error within the time limit.
     */
    public boolean ping() {

        Future<String> task = executor.submit(new Callable<String>() {
            @Override
            public String call() throws RemoteException {
                return getToken();
            }
        });

        try {
            // Waits at most 10 seconds; a slow login ends in a TimeoutException, caught below.
            task.get(10, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            log.error("Failed to connect to Jira", e);
            return false;
        }
    }

    /**
     * Logs in with the stored credentials and returns the token that the SOAP call expects as its
     * first argument.
     */
    private String getToken() throws RemoteException {
        return jira.login(jiraUser, jiraPass);
    }
}
