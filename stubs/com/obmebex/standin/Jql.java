/*
 * STAND-IN, part of the stand-in Jira: reads JQL into a filter and an order of stored issues. Clauses
 * (field = != ~ < >= value, IS [NOT] EMPTY, in (values)), AND, OR, parentheses, ORDER BY. Dates
 * compare by as much as the value gives (yyyy-MM-dd: by day); ~ is "contains", ignoring case.
 */
package com.obmebex.standin;

import com.obmebex.jira.enums.CustomField;
import com.obmebex.jira.enums.IssueType;
import com.obmebex.jira.enums.JiraEnum;
import com.obmebex.jira.enums.Status;
import com.obmebex.standin.StandInJiraService.Stored;
import com.obmebex.ws.jira.model.RemoteCustomFieldValue;
import com.obmebex.ws.jira.model.RemoteIssue;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Jql {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"[^\"]*\"|!=|>=|[=~<(),]|[^\\s=!~<>(),\"]+)");
    private static final Set<String> FIELDS = Set.of("project", "key", "status", "issuetype", "resolution");
    private static final Set<String> DATES = Set.of("createddate", "resolutiondate", "resolved");

    final Predicate<Stored> filter;
    final Comparator<Stored> order;
    private final String jql;
    private final List<String> tokens = new ArrayList<>();
    private int next;

    Jql(String jql) throws RemoteException {
        this.jql = jql == null ? "" : jql;
        Matcher matcher = TOKEN.matcher(this.jql);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (!this.jql.substring(end).isBlank()) {
            throw fault("can't read from position " + end);
        }
        filter = next == tokens.size() || is("ORDER") ? stored -> true : or();
        Comparator<Stored> order = (a, b) -> 0;
        if (accept("ORDER")) {
            expect("BY");
            do {
                String field = field(value());
                // Values are compared as joined text, so ORDER BY key puts JQL-10 before JQL-9,
                // whereas Jira orders keys by their number within a project.
                Comparator<Stored> by = Comparator.comparing(stored -> String.join(",", values(stored, field)));
                boolean descending = accept("DESC");
                if (!descending) {
                    accept("ASC");
                }
                order = order.thenComparing(descending ? by.reversed() : by);
            } while (accept(","));
        }
        this.order = order;
        if (next < tokens.size()) {
            throw fault("unexpected " + tokens.get(next));
        }
    }

    private RemoteException fault(String why) {
        return new RemoteException(String.format("Can't read JQL '%s': %s", jql, why));
    }

    private boolean is(String word) {
        return next < tokens.size() && tokens.get(next).equalsIgnoreCase(word);
    }

    private boolean accept(String word) {
        if (!is(word)) {
            return false;
        }
        next++;
        return true;
    }

    private void expect(String word) throws RemoteException {
        if (!accept(word)) {
            throw fault("expected " + word);
        }
    }

    /** The next token as a value, without its quotes. */
    private String value() throws RemoteException {
        if (next == tokens.size() || "(),".contains(tokens.get(next))) {
            throw fault("expected a value");
        }
        String token = tokens.get(next++);
        return token.startsWith("\"") ? token.substring(1, token.length() - 1) : token;
    }

    /** A built-in field's name in lower case, or a custom field's id. */
    private String field(String name) throws RemoteException {
        String field = name.toLowerCase();
        if (FIELDS.contains(field) || DATES.contains(field)) {
            return field;
        }
        for (CustomField customField : CustomField.values()) {
            if (customField.toString().equalsIgnoreCase(name)) {
                return customField.getJiraId();
            }
        }
        throw fault("unknown field " + name);
    }

    private Predicate<Stored> or() throws RemoteException {
        Predicate<Stored> or = and();
        while (accept("OR")) {
            or = or.or(and());
        }
        return or;
    }

    private Predicate<Stored> and() throws RemoteException {
        Predicate<Stored> and = clause();
        while (accept("AND")) {
            and = and.and(clause());
        }
        return and;
    }

    private Predicate<Stored> clause() throws RemoteException {
        if (accept("(")) {
            Predicate<Stored> inner = or();
            expect(")");
            return inner;
        }
        String field = field(value());
        if (accept("IS")) {
            boolean not = accept("NOT");
            if (!accept("EMPTY")) {
                throw fault("expected EMPTY");
            }
            return stored -> values(stored, field).isEmpty() == !not;
        }
        if (accept("in")) {
            expect("(");
            List<String> wanted = new ArrayList<>();
            do {
                wanted.add(value());
            } while (accept(","));
            expect(")");
            return stored -> values(stored, field).stream().anyMatch(v -> wanted.stream().anyMatch(w -> compare(field, v, w) == 0));
        }
        String operator = next < tokens.size() ? tokens.get(next++) : "";
        String wanted = value();
        // Only =, !=, <, >= and ~ are read. JQL's other operators, such as >, <=, !~, not in and
        // NOT, fail here with a RemoteException, although Jira accepts them.
        Predicate<String> test = switch (operator) {
            case "=", "!=" -> v -> compare(field, v, wanted) == 0;
            case "<" -> v -> compare(field, v, wanted) < 0;
            case ">=" -> v -> compare(field, v, wanted) >= 0;
            case "~" -> v -> v.toLowerCase().contains(wanted.toLowerCase());
            default -> throw fault("unknown operator " + operator);
        };
        // != here also matches issues where the field has no value, because noneMatch over no
        // values is true; Jira's != leaves such issues out.
        return operator.equals("!=") ? stored -> values(stored, field).stream().noneMatch(test)
                : stored -> values(stored, field).stream().anyMatch(test);
    }

    /** A date compares by as many characters as the wanted value has. */
    private static int compare(String field, String value, String wanted) {
        boolean cut = DATES.contains(field) && value.length() > wanted.length();
        return (cut ? value.substring(0, wanted.length()) : value).compareToIgnoreCase(wanted);
    }

    private static List<String> values(Stored stored, String field) {
        RemoteIssue issue = stored.issue;
        switch (field) {
        case "project": return present(issue.getProject());
        case "key": return present(issue.getKey());
        case "status": return named(Status.fromJiraId(issue.getStatus()), issue.getStatus());
        case "issuetype": return named(IssueType.fromJiraId(issue.getType()), issue.getType());
        case "resolution": return present(issue.getResolution());
        case "createddate": return present(time(issue.getCreated()));
        case "resolutiondate": case "resolved": return present(time(stored.resolved));
        }
        for (RemoteCustomFieldValue customFieldValue : issue.getCustomFieldValues() == null
                ? new RemoteCustomFieldValue[0] : issue.getCustomFieldValues()) {
            if (field.equals(customFieldValue.getCustomfieldId()) && customFieldValue.getValues() != null) {
                return Arrays.asList(customFieldValue.getValues());
            }
        }
        return List.of();
    }

    private static List<String> present(String value) {
        return value == null ? List.of() : List.of(value);
    }

    /** Matches the display name or the id. */
    private static List<String> named(JiraEnum named, String id) {
        return named == null ? present(id) : List.of(named.toString(), id);
    }

    private static String time(Calendar calendar) {
        return calendar == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(calendar.getTime());
    }
}
