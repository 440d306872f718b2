package com.obmebex.atlassian_ws.jiraservice;

import com.obmebex.ws.jira.JiraSoapService;
import com.obmebex.ws.jira.JiraSoapServiceServiceLocator;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Hands out the SOAP port of the Jira at a base URL, such as http://jira.example.com, which serves
 * it under /rpc/soap/jirasoapservice-v2. The port talks SOAP over HTTP; it does not log in.
 */
public class JiraServiceFactory {
    private static final String SOAP_PATH = "/rpc/soap/jirasoapservice-v2";

    public JiraSoapService getConfiguredJiraService(String jiraUrl, String jiraUser, String jiraPass) throws ServiceException {
        try {
            return new JiraSoapServiceServiceLocator().getJirasoapserviceV2(new URL(jiraUrl + SOAP_PATH));
        } catch (MalformedURLException e) {
            throw new ServiceException(String.format("Can't use Jira URL '%s'", jiraUrl), e);
        }
    }
}
