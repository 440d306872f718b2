/*
 * Builds a JQL string by collecting clause strings in a list. The filter methods each add one
 * clause, or two for the date ranges; orderBy collects sort terms apart from them, and build joins
 * the clauses with AND and adds any ORDER BY at the end. startOr swaps in a fresh list so that
 * later clauses collect on their own until endOr folds them into one parenthesized OR group; build
 * refuses to run while such a group is still open. Names from Field are written unquoted, while
 * custom field names from JiraEnum are quoted.
 */
package com.obmebex.jira;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.obmebex.jira.enums.JiraEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Builds JQL. Clauses are joined with AND, and each value but the keyword EMPTY is wrapped in
 * double quotes without escaping its contents.
 */
public class JiraQueryBuilder {

    /**
     * getString gives the JQL name of the field, which is written into clauses as it is.
     */
    public enum Field {
        CREATED_DATE("createdDate"),
        ISSUE_TYPE("issuetype"),
        KEY("key"),
        PROJECT("project"),
        RESOLUTION("resolution"),
        RESOLUTION_DATE("resolutiondate"),
        RESOLVED("resolved"),
        STATUS("status");

        private String display;

        Field(String display) {
            this.display = display;
        }

        public String getString() {
            return display;
        }
    };

    /**
     * Private, so the clause kinds offered are limited to the public filter methods.
     */
    private enum Operator {
        MATCHES("~"),
        EQ("="),
        NOT_EQ("!="),
        LT("<"),
        GT_EQ(">="),
        IS("IS"),
        IS_NOT("IS NOT");

        private String display;

        Operator(String display) {
            this.display = display;
        }

        public String getString() {
            return display;
        }
    }

    /**
     * Keyword values, written without quotes by the Value overload of createOperatorClause.
     */
    private enum Value {
        EMPTY("EMPTY");

        private String display;

        Value(String display) {
            this.display = display;
        }

        public String getString() {
            return display;
        }
    }

    public enum Direction {
        ASC("ASC"),
        DESC("DESC");

        private String display;

        Direction(String display) {
            this.display = display;
        }

        public String getString() {
            return display;
        }
    }

    /**
     * Clauses currently being collected; inside an OR group this is the group's own list.
     */
    private List<String> clauses = new LinkedList<String>();
    /**
     * Holds the outer clause list while an OR group is open, and is null otherwise; a non-null
     * value marks an open group.
     */
    private List<String> storedClauses;

    /**
     * Sort terms, kept apart so that they always come after the filter in build.
     */
    private List<String> orderBys = new LinkedList<String>();

    /**
     * projectIn("A", "B") adds project in ("A","B").
     */
    public JiraQueryBuilder projectIn(String project, String... projects) {
        createInClause(Field.PROJECT, project, projects);
        return this;
    }

    public JiraQueryBuilder key(String key) {
        createOperatorClause(Field.KEY, Operator.EQ, key);
        return this;
    }

    public JiraQueryBuilder keyIn(String key, String... keys) {
        createInClause(Field.KEY, key, keys);
        return this;
    }

    public JiraQueryBuilder statusIs(JiraEnum status) {
        // Matches on the status's display name, not its Jira id.
        createOperatorClause(Field.STATUS, Operator.EQ, status.toString());
        return this;
    }

    public JiraQueryBuilder statusIsNot(JiraEnum status) {
        createOperatorClause(Field.STATUS, Operator.NOT_EQ, status.toString());
        return this;
    }

    public JiraQueryBuilder issueTypeIn(JiraEnum type, JiraEnum... types) {
        createInClause(Field.ISSUE_TYPE, type, types);
        return this;
    }

    public JiraQueryBuilder issueTypeIn(Collection<JiraEnum> types) {
        createInClause(Field.ISSUE_TYPE, types);
        return this;
    }

    /**
     * Adds one calendar day in the default time zone, so month and year ends roll over, e.g. the
     * last day of a month moves to the first of the next.
     */
    @VisibleForTesting
    protected static Date nextDay(Date date) {
        // Obtain a Calendar object and set the time to our reference date
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * Adds two clauses covering a half-open day: createdDate >= the day and createdDate < the next
     * day, both written as yyyy-MM-dd in the default time zone.
     */
    public JiraQueryBuilder createdOn(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        createOperatorClause(Field.CREATED_DATE, Operator.GT_EQ, format.format(date));
        createOperatorClause(Field.CREATED_DATE, Operator.LT, format.format(nextDay(date)));
        return this;
    }

    /**
     * true gives resolved IS NOT EMPTY, and false gives resolved IS EMPTY.
     */
    public JiraQueryBuilder resolved(boolean resolved) {
        createOperatorClause(Field.RESOLVED, resolved ? Operator.IS_NOT : Operator.IS, Value.EMPTY);
        return this;
    }

    /**
     * The same half-open one-day window as createdOn, applied to resolutiondate.
     */
    public JiraQueryBuilder resolvedOn(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        createOperatorClause(Field.RESOLUTION_DATE, Operator.GT_EQ, format.format(date));
        createOperatorClause(Field.RESOLUTION_DATE, Operator.LT, format.format(nextDay(date)));
        return this;
    }

    /**
     * The field name is quoted, e.g. "Team" IS EMPTY when empty is true.
     */
    public JiraQueryBuilder customFieldEmpty(JiraEnum customField, boolean empty) {
        createOperatorClause(customField, empty ? Operator.IS : Operator.IS_NOT,  Value.EMPTY);
        return this;
    }

    /**
     * Uses the ~ text-match operator with both field name and value quoted.
     */
    public JiraQueryBuilder customFieldMatches(JiraEnum customField, String value) {
        createOperatorClause(wrap(customField.toString()), Operator.MATCHES, value);
        return this;
    }
    /**
     * Builds a single parenthesized clause of ~ matches joined with OR, e.g. ("F" ~ "x" OR "F" ~
     * "y"); the set drops duplicates but leaves the order unspecified, and an empty collection
     * adds ().
     */
    public JiraQueryBuilder customFieldMatches(JiraEnum customField, Collection<String> values) {
        StringBuilder customFieldOrs = new StringBuilder("(");
        Set<String> customFieldClauses = new HashSet<String>();

        for (Object value : values) {
            customFieldClauses.add(
                    new StringBuilder(wrap(customField.toString()))
                    .append(" ~ ")
                    .append(wrap(value.toString()))
                    .toString());
        }

        // The group is added as one clause, so it joins the other clauses with AND.
        clauses.add(customFieldOrs
                .append(Joiner.on(" OR ").join(customFieldClauses))
                .append(")")
                .toString());

        return this;
    }

    public JiraQueryBuilder orderBy(Field field) {
        return orderBy(field, Direction.ASC);
    }

    public JiraQueryBuilder orderBy(Field field, Direction direction) {
        // Field names are quoted here, unlike in filter clauses: orderBy(Field.KEY) adds "key"
        // ASC.
        orderBys.add(String.format("%s %s", wrap(field.getString()), direction.getString()));
        return this;
    }

    /**
     * Only one level is supported; a second startOr before endOr throws.
     */
    public JiraQueryBuilder startOr() {
        if (storedClauses != null) {
            throw new IllegalStateException("Can't handle nested ORs at the moment");
        }

        storedClauses = clauses;
        clauses = new LinkedList<String>();
        return this;
    }

    public JiraQueryBuilder endOr() {

        if (storedClauses == null) {
            throw new IllegalStateException("No OR to end");
        }
        // E.g. key("A-1"), startOr(), statusIs(X), statusIs(Y), endOr() gives key = "A-1" AND
        // (status = "X" OR status = "Y").
        storedClauses.add(String.format("(%s)", Joiner.on(" OR ").join(clauses)));
        clauses = storedClauses;
        storedClauses = null;

        return this;
    }

    /**
     * Takes raw JQL as it is, with no quoting; inside an OR group it joins that group.
     */
    public JiraQueryBuilder appendClause(String clause) {
        clauses.add(clause);
        return this;
    }

    /**
     * An open OR group would leave its clauses out of the query, so it fails instead.
     */
    public String build() {
        if (storedClauses != null) {
            throw new IllegalStateException("Found unfinished OR clause");
        }

        // E.g. project in ("P") AND status = "Open", followed by ORDER BY "key" ASC if a sort was
        // added.
        StringBuilder query = new StringBuilder(Joiner.on(" AND ").join(clauses));

        if (orderBys.size() > 0) {
            query.append(String.format(" ORDER BY %s", Joiner.on(", ").join(orderBys)));
        }

        return query.toString();
    }

    protected void createOperatorClause(Field field, Operator operator, Value value) {
        createOperatorClause(field.getString(), operator, value);
    }
    protected void createOperatorClause(Field field, Operator operator, String value) {
        createOperatorClause(field.getString(), operator, value);
    }
    protected void createOperatorClause(JiraEnum customField, Operator operator, Value value) {
        createOperatorClause(wrap(customField.toString()), operator, value);
    }
    /**
     * A keyword value such as EMPTY is written as it is, not quoted.
     */
    protected void createOperatorClause(String field, Operator operator, Value value) {
        clauses.add(new StringBuilder(field).append(" ").append(operator.getString()).append(" ").append(value.getString()).toString());
    }
    /**
     * Every clause with a quoted value funnels through here. The format is: field, operator, quoted
     * value, separated by single spaces.
     */
    protected void createOperatorClause(String field, Operator operator, String value) {
        clauses.add(new StringBuilder(field).append(" ").append(operator.getString()).append(" ").append(wrap(value)).toString());
    }

    /**
     * Joining with "," and wrapping the whole result quotes each value: "a","b" inside in ( ).
     */
    protected void createInClause(Field field, String value, String... values) {
        List<String> compiledValues = new ArrayList<String>(1 + values.length);
        compiledValues.add(value);
        compiledValues.addAll(Arrays.asList(values));

        clauses.add(new StringBuilder(field.getString()).append(" in (").append(
                wrap(Joiner.on("\",\"").join(compiledValues))).append(")").toString());
    }

    /**
     * The same in-clause shape as the string form, using each enum's display name.
     */
    protected <T extends JiraEnum> void createInClause(Field field, T value, T... values) {
        List<String> compiledValues = new ArrayList<String>(1 + values.length);
        compiledValues.add(value.toString());
        for (T individual : values) {
            compiledValues.add(individual.toString());
        }

        clauses.add(new StringBuilder(field.getString()).append(" in (").append(
                wrap(Joiner.on("\",\"").join(compiledValues))).append(")").toString());
    }

    /**
     * The collection form of the in-clause, using display names; it adds one clause however many
     * values there are.
     */
    protected <T extends JiraEnum> void createInClause(Field field, Collection<T> values) {
        List<String> compiledValues = new ArrayList<String>(values.size());
        for (T individual : values) {
            compiledValues.add(individual.toString());
        }

        clauses.add(new StringBuilder(field.getString()).append(" in (").append(
                wrap(Joiner.on("\",\"").join(compiledValues))).append(")").toString());
    }

    /**
     * Adds a double quote at each end without escaping, so a value that holds a quote breaks the
     * JQL string.
     */
    private String wrap(String toWrap) {
        return new StringBuilder("\"").append(toWrap).append("\"").toString();
    }
}
