/*
 * Collects the fields of a new Jira issue and turns them into a RemoteIssue for
 * JiraController.createIssue. The constructor demands project, type, summary and description; the
 * other fields are optional and are set through chained calls that each return the builder.
 * Components and custom field values pile up in sets over repeated calls, so duplicates are
 * dropped and their order is not kept. build copies everything into a fresh RemoteIssue, turning
 * JiraEnum values into their Jira ids, and it can be called more than once because it leaves the
 * builder's state unchanged.
 */
package com.obmebex.jira;

import com.obmebex.jira.enums.JiraEnum;
import com.obmebex.ws.jira.model.RemoteComponent;
import com.obmebex.ws.jira.model.RemoteCustomFieldValue;
import com.obmebex.ws.jira.model.RemoteIssue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JiraIssueBuilder {

    private final String project;
    private final JiraEnum issueType;
    private final String summary;
    private final String description;

    /**
     * The optional fields stay null until set, and build skips any that are still null.
     */
    private String reporter;
    private String assignee;
    private JiraEnum priority;
    private List<String> fixVersions;
    /**
     * Maps each custom field to a set of its values; it is created lazily on the first customField
     * call.
     */
    private Map<JiraEnum, Collection<String>> customFields;
    /**
     * Created lazily, so build can tell "never set" (null) apart from a set of components.
     */
    private Set<JiraEnum> components;

    public JiraIssueBuilder(String project, JiraEnum issueType, String summary, String description) {

        // Rejects a missing required field at construction, before any remote call is tried.
        if (project == null || issueType == null || summary == null || description == null) {
            throw new IllegalArgumentException("New Jira issues must have a project, issue type, summary, and description");
        }

        this.project = project;
        this.issueType = issueType;
        this.summary = summary;
        this.description = description;
    }

    public JiraIssueBuilder reporter(String reporter) {
        this.reporter = reporter;
        return this;
    }

    public JiraIssueBuilder assignee(String assignee) {
        this.assignee = assignee;
        return this;
    }

    public JiraIssueBuilder priority(JiraEnum priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Needs at least one component; the varargs parameter shadows the field, which is why the
     * field is written as this.components.
     */
    public JiraIssueBuilder component(JiraEnum component, JiraEnum... components) {
        if (this.components == null) {
            this.components = new HashSet<JiraEnum>();
        }
        this.components.add(component);
        this.components.addAll(Arrays.asList(components));
        return this;
    }
    /**
     * Adds to any components already given rather than replacing them.
     */
    public JiraIssueBuilder component(Collection<JiraEnum> components) {
        if (this.components == null) {
            this.components = new HashSet<JiraEnum>();
        }
        this.components.addAll(components);
        return this;
    }

    /**
     * Gathers the one required value and any extras into a list and defers to the collection form.
     */
    public JiraIssueBuilder customField(JiraEnum customField, String value, String... values) {
        List<String> compiledValues = new ArrayList<String>(1 + values.length);
        compiledValues.add(value);
        compiledValues.addAll(Arrays.asList(values));
        return customField(customField, compiledValues);
    }

    /**
     * Repeated calls for the same field merge their values: calling it with "a" and then with
     * "a","b" leaves the field holding {"a","b"}.
     */
    public JiraIssueBuilder customField(JiraEnum customField, Collection<String> values) {
        if (customFields == null) {
            customFields = new HashMap<JiraEnum, Collection<String>>();
        }
        // Each field gets its own HashSet the first time it is seen, so values stay unique per
        // field.
        if (customFields.get(customField) == null) {
            customFields.put(customField, new HashSet<String>());
        }

        customFields.get(customField).addAll(values);
        return this;
    }

    /**
     * Type and priority are sent as Jira ids, not display names.
     */
    public RemoteIssue build() {
        RemoteIssue remoteIssue = new RemoteIssue();

        remoteIssue.setProject(project);
        remoteIssue.setType(issueType.getJiraId());
        remoteIssue.setSummary(summary);
        remoteIssue.setDescription(description);

        if (reporter != null) {
            remoteIssue.setReporter(reporter);
        }

        if (assignee != null) {
            remoteIssue.setAssignee(assignee);
        }

        if (priority != null) {
            remoteIssue.setPriority(priority.getJiraId());
        }

        setComponents(remoteIssue);
        setCustomFieldValues(remoteIssue);

        return remoteIssue;
    }

    /**
     * Each component becomes a RemoteComponent that carries only its id; with no components set,
     * the issue's components are left untouched.
     */
    private void setComponents(RemoteIssue remoteIssue) {
        if (components == null) {
            return;
        }

        List<RemoteComponent> remoteComponents = new ArrayList<RemoteComponent>(components.size());
        for (JiraEnum component : components) {
            RemoteComponent remoteComponent = new RemoteComponent();
            remoteComponent.setId(component.getJiraId());
            remoteComponents.add(remoteComponent);
        }

        remoteIssue.setComponents(remoteComponents.toArray(new RemoteComponent[remoteComponents.size()]));
    }

    /**
     * Writes one RemoteCustomFieldValue per field, with the field's Jira id and its values as an
     * array in the set's iteration order.
     */
    private void setCustomFieldValues(RemoteIssue remoteIssue) {
        if (customFields == null) {
            return;
        }

        List<RemoteCustomFieldValue> customFieldValues = new ArrayList<RemoteCustomFieldValue>(customFields.size());
        for (JiraEnum customField : customFields.keySet()) {
            RemoteCustomFieldValue customFieldValue = new RemoteCustomFieldValue();
            customFieldValue.setCustomfieldId(customField.getJiraId());
            Collection<String> values = customFields.get(customField);
            customFieldValue.setValues(values.toArray(new String[values.size()]));
            customFieldValues.add(customFieldValue);
        }

        remoteIssue.setCustomFieldValues(customFieldValues.toArray(new RemoteCustomFieldValue[customFieldValues.size()]));
    }
}
