/*
 * Turns table names, field descriptors, Java values and comparison choices into SQL text for a
 * database dialect, which get chooses from the JDBC URL of a connection. The dialect is held in
 * protected token fields: identifier quotes, date and string delimiters, operators and join words.
 * Every builder reads those fields, so a subclass that sets them changes all of the output.
 * Statement builders are made from smaller helpers: quoteTable and quoteField for identifiers,
 * sqlFieldValue for literals, and createWhereClause for conditions, with quoteExpression putting
 * each joined piece in parentheses. Apart from the tokens, the only per-instance state is the
 * quote-fields flag, which is read for every identifier.
 */
package org.talretix.sql;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds SQL statements and literals for a database dialect.
 */
public class SQLFormatter {

  /**
   * The URL prefix is checked first for an Access ODBC source and then for MySQL; any other URL
   * gets the ANSI formatter. Each call builds a new instance, so calling setQuoteFields on one
   * result does not change another.
   */
  public static SQLFormatter get(Connection forConnection) throws SQLException {
    String dbUrl = forConnection.getMetaData().getURL();

    if (dbUrl.startsWith("jdbc:odbc:MS Access")) {
      return new MsaccessSQLFormatter();
    }

    if (dbUrl.startsWith("jdbc:mysql")) {
      return new MysqlSQLFormatter();
    }

    return new AnsiSQLFormatter();
  }

  /**
   * Goes through the statement's connection, so a failure in that lookup or in the metadata lookup
   * is thrown as SQLException.
   */
  public static SQLFormatter get(Statement stmt) throws SQLException {
    return get(stmt.getConnection());
  }

  /**
   * Identifier delimiters. escapeIdentifier doubles the end delimiter inside a name, so with
   * backticks the name a`b becomes `a``b`.
   */
  protected String fieldQuoteStart = "`";
  protected String fieldQuoteEnd = "`";

  /**
   * Placed around every date, time and timestamp literal made by the *ToSqlFieldValue methods.
   */
  protected String dateStart = "'";
  protected String dateEnd = "'";

  /**
   * String literal delimiters. When stringEnd is one character, stringToSqlFieldValue doubles it
   * inside the value, and doCreateWhereContainsClause slices by these lengths to insert wildcards.
   */
  protected String stringStart = "'";
  protected String stringEnd = "'";
  public String stringParameter = "?";

  /**
   * Inserted just inside the string delimiters for CONTAINS, BEGINS_WITH and ENDS_WITH patterns.
   */
  protected String stringWildcard = "%";

  /**
   * Returned by comparisonString and appended with no spaces around them, so an equality reads
   * like `a`=1.
   */
  protected String signEquals = "=";
  protected String signNotEquals = "<>";
  protected String signGreater = ">";
  protected String signGreaterOrEquals = ">=";
  protected String signLesser = "<";
  protected String signLesserOrEquals = "<=";
  protected String signContains = "LIKE";

  protected String stringJoinInner = "INNER JOIN";
  protected String stringJoinLeft = "LEFT JOIN";
  protected String stringJoinRight = "RIGHT JOIN";

  /**
   * Inserted after the first SELECT by makeDistinct.
   */
  protected String stringDistinct = "DISTINCT";

  /**
   * When false, identifiers stay bare unless they contain a space and are not expressions. The
   * constructor sets it to true.
   */
  private boolean applyQuotes;

  /**
   * Protected, so instances come from get or from a subclass.
   */
  protected SQLFormatter() {
    this.applyQuotes = true;
  }

  public void setQuoteFields(boolean value) {
    this.applyQuotes = value;
  }

  public boolean getQuoteFields() {
    return this.applyQuotes;
  }

  /**
   * With quoting off, a name with a space such as my table still becomes `my table`, but a
   * parenthesised subquery counts as an expression and is returned at once. With quoting on, a
   * leading ( skips the quotes instead.
   */
  public String quoteTable(String tableName) {
    if (!this.applyQuotes && !fieldNeedsQuotes(tableName)) return tableName;

    if (tableName.startsWith("(")) {
      // This is a subquery, it does not need quotes
      return tableName;
    }
    return fieldQuoteStart + escapeIdentifier(tableName) + fieldQuoteEnd;
  }

  /**
   * The guard keeps a null end delimiter out of String.replace; in that case names are returned
   * unescaped.
   */
  private String escapeIdentifier(String name) {
    if (this.fieldQuoteEnd == null || this.fieldQuoteEnd.length() == 0) {
      return name;
    }
    return name.replace(this.fieldQuoteEnd, this.fieldQuoteEnd + this.fieldQuoteEnd);
  }

  public String quoteField(Field field) {
    return quoteField(field, true);
  }

  /**
   * An ExpressionField holds SQL text in fieldName, so it is parenthesised rather than quoted.
   * applyAlias is false where an alias cannot appear, such as in GROUP BY and WHERE. The aliased
   * plain form is built from fieldName alone, for example `x` AS `y`. The unaliased form carries
   * the table, for example `t`.`x`.
   */
  public String quoteField(Field field, boolean applyAlias) {
    if (field instanceof ExpressionField) {
      return field.hasAlias() && applyAlias
            ? makeExpressionAlias(field.fieldName, field.alias)
            : quoteExpression(field.fieldName);
    }

    return  field.hasAlias() && applyAlias
          ? makeFieldAlias(field.fieldName, field.alias)
          : quoteField(field.tableName, field.fieldName);
  }

  /**
   * * is returned as it is, so SELECT * keeps its meaning whatever the flag. With quoting off, a
   * name is still quoted when it holds a space, so order date gives `order date`.
   */
  public String quoteField(String fieldName) {
    if (!this.applyQuotes && !fieldNeedsQuotes(fieldName)) return fieldName;

    if (fieldName.equals("*")) {
      return fieldName;
    }
    return fieldQuoteStart + escapeIdentifier(fieldName) + fieldQuoteEnd;
  }

  /**
   * A null or empty table gives the bare field. Otherwise each part is quoted on its own, so t and
   * x give `t`.`x`, and a dot inside either name stays inside its quotes.
   */
  public String quoteField(String tableName, String fieldName) {
      if (tableName == null || tableName.length() == 0) {
          return quoteField(fieldName);
      }
      return this.quoteField(tableName) + "." + this.quoteField(fieldName);
  }

  /**
   * Used to isolate clauses before they are joined with AND or OR, so operator precedence inside
   * each part is kept.
   */
  public String quoteExpression(String expression) {
    return "(" + expression + ")";
  }

  /**
   * The alias always goes through quoteField, so it follows the quote-fields flag and the space
   * rule.
   */
  private String internalMakeAlias(String expression, String alias) {
    return expression + " AS " + this.quoteField(alias);
  }

  public String makeFieldAlias(String fieldName, String alias) {
    return internalMakeAlias(this.quoteField(fieldName), alias);
  }

  public String makeExpressionAlias(String expression, String alias) {
    return internalMakeAlias(this.quoteExpression(expression), alias);
  }

  /**
   * Takes the same path as makeExpressionAlias, so the row source is parenthesised: SELECT a FROM
   * t with alias x gives (SELECT a FROM t) AS `x`.
   */
  public String makeTableAlias(String expression, String alias) {
    return internalMakeAlias(this.quoteExpression(expression), alias);
  }

  /**
   * Only a space is checked. A name counts as an expression if it contains " AS " or starts with
   * (.
   */
  private boolean fieldNeedsQuotes(String fieldName) {
    if (fieldName.contains(" ") && !isExpression(fieldName)) {
      return true;
    }
    return false;
  }

  /**
   * EXPRESSION has no case here and falls to the default; createSelectGroupByStatement handles it
   * before it would call this method.
   */
  public String operationName(GroupOrTotal operation) {
    switch (operation) {
      case GROUP_BY:
        return "GROUP BY";
      case MAX:
        return "MAX";
      case MIN:
        return "MIN";
      case AVG:
        return "AVG";
      case SUM:
        return "SUM";
      case FIRST:
        return "FIRST";
      case LAST:
        return "LAST";
      case COUNT:
        return "COUNT";
      default:
        return "UNRECOGNIZED_OPERATION";
    }

  }

  /**
   * Protected, so a dialect can supply its own spelling. An unknown value gives a placeholder name
   * instead of an exception.
   */
  protected String functionName(Function function) {
    switch(function) {
      case YEAR: return "Year";
      case MONTH: return "Month";
      case DAY: return "Day";
      case IF: return "If";
      default:
        return "UNRECOGNIZED_FUNCTION";
    }
  }

  /**
   * A Field argument goes through quoteField(Field), and any other argument becomes a literal
   * through sqlFieldValue. The function name is prepended last, so the comma check sees only the
   * arguments. For example, YEAR with a field d gives Year(`d`). The result is an SQLString, so
   * passing it on as a value wraps it in parentheses instead of quoting it.
   */
  public SQLString function(Function function, Object... params) {
    StringBuilder sb = new StringBuilder();

    for (Object o : params) {
        if (sb.length() > 0) {
            sb.append(",");
        }
        if (o instanceof Field) {
            sb.append(quoteField((Field)o));
        } else {
            sb.append(sqlFieldValue(o));
        }
    }

    sb.insert(0, functionName(function) + "(");
    sb.append(")");

    return new SQLString(sb.toString());
  }

  /**
   * EXPRESSION marks a column whose fieldName is raw SQL, not a column name.
   */
  public static enum GroupOrTotal {
    GROUP_BY, MAX, MIN, AVG, SUM, FIRST, LAST, COUNT, EXPRESSION
  }

  public static enum Function {
    YEAR, MONTH, DAY, IF
  }

  /**
   * CONTAINS, BEGINS_WITH and ENDS_WITH are built as LIKE patterns by doCreateWhereContainsClause,
   * not through comparisonString.
   */
  public static enum Comparison {
    EQUALS, NOT_EQUALS, GREATER, GREATER_OR_EQUAL, LESSER, LESSER_OR_EQUAL, CONTAINS, BEGINS_WITH, ENDS_WITH
  }

  public static enum Join {
    INNER, LEFT, RIGHT
  }

  public String createSelectStatement(String table, String[] fieldNames) {
    return createSelectStatement(table, fieldNames, null, null);
  }

  public String createSelectStatement(String table, Field[] fields) {
    return createSelectStatement(table, fields, null, null);
  }

  public String createSelectStatement(String table, String[] fieldNames, String whereClause) {
    return createSelectStatement(table, fieldNames, whereClause, null);
  }

  public String createSelectStatement(String table, Field[] fields, String whereClause) {
    return createSelectStatement(table, fields, whereClause, null);
  }

  /**
   * Each name becomes a plain Field with no alias before the call is passed on.
   */
  public String createSelectStatement(String table, String[] fieldNames, String whereClause, Sort[] sorts) {
    Field[] fields = new Field[fieldNames.length];
    for(int i = 0; i < fieldNames.length; i++) {
      fields[i] = new Field(fieldNames[i]);
    }
    return createSelectStatement(table, fields, whereClause, sorts);
  }

  /**
   * whereClause is inserted verbatim, so it must already be formatted, for example by
   * createWhereClause. A null where or sorts leaves that clause out. An ascending sort gets no
   * keyword because ascending is the SQL default.
   */
  public String createSelectStatement(String table, Field[] fields, String whereClause, Sort[] sorts) {
    StringBuffer sb = new StringBuffer();

    sb.append("SELECT ");
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(this.quoteField(fields[i]));
    }
    sb.append(" FROM ");
    sb.append(this.quoteTable(table));
    if (whereClause != null) {
      sb.append(" WHERE ");
      sb.append(whereClause);
    }
    if (sorts != null) {
      sb.append(" ORDER BY ");
      for (int i = 0; i < sorts.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(this.quoteField(sorts[i].getField()) + (sorts[i].isAscending() ? "" : " DESC"));
      }
    }

    return sb.toString();
  }

  /**
   * Aliases are off here because GROUP BY must name the column, not its alias. Starting from the
   * empty string, adding a and then b gives `a`, `b`.
   */
  private String extendGroupByClause(String groupByClause, Field field) {
    if (groupByClause.length() == 0) {
      return quoteField(field, false);
    }

    return groupByClause + ", " + quoteField(field, false);
  }

  /**
   * Walks the fields once, writing each select item and, for GROUP_BY fields only, building the
   * GROUP BY list in the same order. Clauses follow SQL order: WHERE, GROUP BY, HAVING, ORDER BY,
   * and a null where, having or sorts skips that clause. For example, GROUP_BY c with no table and
   * SUM of t.v aliased s over table t give SELECT `c`, SUM(`t`.`v`) AS `s` FROM `t` GROUP BY `c`.
   */
  public String createSelectGroupByStatement(String table, GroupedOrTotalledField[] fields, String whereClause, String havingClause, Sort[] sorts) {
    StringBuffer sb = new StringBuffer();
    String groupByClause = "";

    sb.append("SELECT ");
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      String f;
      if (fields[i].operation == GroupOrTotal.GROUP_BY) {
        f = this.quoteField(fields[i]);
        sb.append(f);
        groupByClause = extendGroupByClause(groupByClause, fields[i]);
      } else if (fields[i].operation == GroupOrTotal.EXPRESSION) {
        // The aliased form is given the raw fieldName, so makeExpressionAlias parenthesises it
        // only once.
        f = this.quoteExpression(fields[i].fieldName);
        if (fields[i].alias != null)
          f = this.makeExpressionAlias(fields[i].fieldName, fields[i].alias);
        sb.append(f);
      } else {
          // An aggregate is written from the table and field names directly, not through
          // quoteField(Field), so the alias is added here only once.
          f = operationName(fields[i].operation) + "(" + this.quoteField(fields[i].tableName, fields[i].fieldName) + ")";

          if (fields[i].alias != null)
            f = internalMakeAlias(f, fields[i].alias);

        sb.append(f);
      }
    }
    sb.append(" FROM ");
    sb.append(this.quoteTable(table));
    if (whereClause != null) {
      sb.append(" WHERE ");
      sb.append(whereClause);
    }
    if (groupByClause != null && groupByClause.length() > 0) {
      sb.append(" GROUP BY ");
      sb.append(groupByClause);
    }
    if (havingClause != null) {
      sb.append(" HAVING ");
      sb.append(havingClause);
    }
    if (sorts != null) {
      sb.append(" ORDER BY ");
      for (int i = 0; i < sorts.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(this.quoteField(sorts[i].getField()) + (sorts[i].isAscending() ? "" : " DESC"));
      }
    }

    return sb.toString();
  }

  /**
   * keyNames pairs with keyValues and fieldNames pairs with fieldValues, each by index. A null key
   * value becomes IS NULL through createWhereClause. A value such as O'Neil for field n is written
   * `n`='O''Neil'.
   */
  public String createUpdateStatement(String table, String[] keyNames, Object[] keyValues, String[] fieldNames, Object[] fieldValues) {
    StringBuffer sb = new StringBuffer();

    sb.append("UPDATE " + this.quoteTable(table));
    sb.append(" SET ");
    for (int i = 0; i < fieldNames.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(this.quoteField(fieldNames[i]) + "=");
      sb.append(this.sqlFieldValue(fieldValues[i]));
    }
    sb.append(" WHERE ");
    sb.append(createWhereEqualsClause(keyNames, keyValues));

    return sb.toString();
  }

  /**
   * Names and values pair by position; the two arrays are looped separately. A null value or an
   * empty string becomes NULL.
   */
  public String createInsertIntoStatement(String table, String[] fieldNames, Object[] fieldValues) {
    StringBuffer sb = new StringBuffer();

    sb.append("INSERT INTO " );
    sb.append(this.quoteTable(table));
    sb.append(" (");
    for (int i = 0; i < fieldNames.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(this.quoteField(fieldNames[i]));
    }
    sb.append(") VALUES (");
    for (int i = 0; i < fieldValues.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(this.sqlFieldValue(fieldValues[i]));
    }
    sb.append(")");

    return sb.toString();
  }

  /**
   * Rows are selected by the same AND-joined equality clause as in createUpdateStatement.
   */
  public String createDeleteStatement(String table, String[] keyNames, Object[] keyValues) {
    StringBuffer sb = new StringBuffer();

    sb.append("DELETE * FROM " + this.quoteTable(table));
    sb.append(" WHERE ");
    sb.append(createWhereEqualsClause(keyNames, keyValues));

    return sb.toString();
  }



  /**
   * Each pair is built with EQUALS, parenthesised, and joined with AND; empty arrays give an empty
   * string.
   */
  public String createWhereEqualsClause(String[] fields, Object[] values) {
    StringBuffer where = new StringBuffer();
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        where.append(" AND ");
      }
      where.append(quoteExpression(createWhereClause(fields[i], Comparison.EQUALS, values[i])));
    }

    return where.toString();
  }

  /**
   * Like the String version, but a Field key can carry a table name or be an expression.
   */
  public String createWhereEqualsClause(Field[] fields, Object[] values) {
    StringBuffer where = new StringBuffer();
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        where.append(" AND ");
      }
      where.append(quoteExpression(createWhereClause(fields[i], Comparison.EQUALS, values[i])));
    }

    return where.toString();
  }

  public String createWhereClause(String field, Comparison comp, Object value) {
    return createWhereClause(new Field(field), comp, value);
  }

  /**
   * The compared field never gets an alias. Only EQUALS and NOT_EQUALS turn a null value into IS
   * NULL or IS NOT NULL. With any other comparison, a null value falls to the general branch and
   * is appended as the NULL literal from sqlFieldValue.
   */
  public String createWhereClause(Field field, Comparison comp, Object value) {
    StringBuffer where = new StringBuffer();

    if (comp == Comparison.CONTAINS) {
      where.append(doCreateWhereContainsClause(field, value, true, true));
    } else if (comp == Comparison.BEGINS_WITH) {
      where.append(doCreateWhereContainsClause(field, value, false, true));
    } else if (comp == Comparison.ENDS_WITH) {
      where.append(doCreateWhereContainsClause(field, value, true, false));
    } else {
      // See if we're comparing it to null. We can't correctly use "=" or "<>" for this.
      if (value == null && (comp == Comparison.EQUALS || comp == Comparison.NOT_EQUALS)) {
        where.append(quoteField(field, false));
        if (comp == Comparison.EQUALS) {
          where.append(" IS NULL");
        } else {
          where.append(" IS NOT NULL");
        }
      } else {
        where.append(this.quoteField(field, false));
        where.append(comparisonString(comp));
        where.append(sqlFieldValue(value));
      }
    }

    return where.toString();
  }

  protected String doCreateWhereContainsClause(Field field, Object searchValue, boolean atStart, boolean atEnd) {
    StringBuffer where = new StringBuffer();

    where.append(this.quoteField(field, false));
    where.append(comparisonString(Comparison.CONTAINS));
    // s is already a quoted literal, so the wildcards go just inside the delimiters. For example,
    // "ab" gives 'ab' and then '%ab%'. Any % or _ in the search value is escaped here, so it
    // matches literally; an empty search value gives an empty literal, not NULL. searchValue must
    // not be null.
    String search = searchValue.toString();
    // stringToSqlFieldValue would turn an empty value into NULL, which has no delimiters to slice,
    // so the empty literal is built by hand. The slices below take stringStart, the escaped body
    // and stringEnd, and add a wildcard only where atStart or atEnd asks for one, so BEGINS_WITH
    // on ab gives 'ab%'.
    String s = search.length() == 0
            ? this.stringStart + this.stringEnd
            : this.stringToSqlFieldValue(search).replace("%", "\\%").replace("_", "\\_");
    // Place the contains markers in the string
    where.append(
            s.substring(0, this.stringStart.length()) +
                    (atStart ? this.stringWildcard : "") +
                    s.substring(this.stringStart.length(), s.length() - this.stringEnd.length()) +
                    (atEnd ? this.stringWildcard : "") +
                    s.substring(s.length() - this.stringEnd.length())
    );

    return where.toString();
  }

  /**
   * Each clause is parenthesised before joining, so AND or OR inside one clause keeps its meaning;
   * operator is written verbatim with one space on each side. Clauses a=1 and b=2 with OR give
   * (a=1) OR (b=2), and an empty clause still becomes ().
   */
  public String combineWhereClauses(String[] whereClauses, String operator) {
    StringBuffer sb = new StringBuffer();
    for (String s : whereClauses) {
      if (sb.length() > 0) {
        sb.append(" " + operator + " ");
      }
      sb.append(this.quoteExpression(s));
    }

    return sb.toString();
  }


  /**
   * Both name lists turn into plain Fields by position before the call is passed on.
   */
  public String createTableJoin(String fromTable, String[] fromFieldNames, String toTable, String[] toFieldNames, Join joinType) {
    Field[] fromFields = new Field[fromFieldNames.length];
    for (int i = 0; i < fromFieldNames.length; i++) {
      fromFields[i] = new Field(fromFieldNames[i]);
    }
    Field[] toFields = new Field[toFieldNames.length];
    for (int i = 0; i < toFieldNames.length; i++) {
      toFields[i] = new Field(toFieldNames[i]);
    }
    return createTableJoin(fromTable, fromFields, toTable, toFields, joinType);
  }

  /**
   * The from and to lists pair by index; the asserts run only when assertions are enabled. A plain
   * source is quoted through quoteField, while an aliased or parenthesised source goes in as
   * written. A field without its own table is qualified by the source's alias or plain name, so
   * fields id and aid joining a to b with INNER give (`a` INNER JOIN `b` ON `a`.`id`=`b`.`aid`).
   * The outer parentheses let this result be the fromTable of another join, where isExpression
   * leaves it unquoted.
   */
  public String createTableJoin(String fromTable, Field[] fromFields, String toTable, Field[] toFields, Join joinType) {
    assert(fromFields.length == toFields.length);
    assert(fromFields.length > 0);

    StringBuffer join = new StringBuffer();

    join.append((!this.isSubQuery(fromTable) && !this.isExpression(fromTable)) ? quoteField(fromTable) : fromTable);
    join.append(" " + joinString(joinType) + " ");
    join.append((!this.isSubQuery(toTable) && !this.isExpression(toTable)) ? quoteField(toTable) : toTable);
    join.append(" ON ");
    StringBuffer on = new StringBuffer();
    for (int i = 0; i < fromFields.length; i++) {

      if (i > 0) {
        on.append(" AND ");
      }

      if (fromFields[i].hasTableName()) {
        on.append(quoteField(fromFields[i].tableName, fromFields[i].fieldName));
      } else {
        on.append(quoteField(this.extractRowSourceAlias(fromTable), fromFields[i].fieldName));
      }

      on.append(comparisonString(Comparison.EQUALS));

      if (toFields[i].hasTableName()) {
        on.append(quoteField(toFields[i].tableName, toFields[i].fieldName));
      } else {
        on.append(quoteField(this.extractRowSourceAlias(toTable), toFields[i].fieldName));
      }

    }
    join.append(on);

    return quoteExpression(join.toString());
  }

  /**
   * Any text containing SELECT followed by a space counts, and the match is case-sensitive.
   */
  protected boolean isSubQuery(String expression) {
    // A simple heuristic: If a SELECT statement is in the table expression, it must be a sub query
    return expression.contains("SELECT ");
  }

  /**
   * " AS " is matched case-sensitively with a space on each side; the leading parenthesis covers
   * subqueries and nested joins.
   */
  protected boolean isExpression(String expression) {
    if (expression.contains(" AS ")) {
      return true;
    }
    if (expression.startsWith("(")) {
      return true;
    }
    return false;
  }

  /**
   * Takes the trimmed text after the last " AS " and strips field quotes from it, so (SELECT a
   * FROM t) AS `s` gives s. Without " AS ", the whole source is returned and then qualifies fields
   * as a table name.
   */
  protected String extractRowSourceAlias(String rowSource) {
    if (rowSource.contains(" AS ")) {
      return trimFieldQuotes(rowSource.substring(rowSource.lastIndexOf(" AS ") + 4).trim());
    }
    return rowSource;
  }

  /**
   * Deletes one character from each end that starts or ends with the delimiter. This matches the
   * delimiter exactly when it is one character long, as the backtick defaults are.
   */
  private String trimFieldQuotes(String string) {
    StringBuffer sb = new StringBuffer(string);
    if (string.startsWith(this.fieldQuoteStart)) {
      sb.deleteCharAt(0);
    }
    if (string.endsWith(this.fieldQuoteEnd)) {
      sb.deleteCharAt(sb.length()-1);
    }

    return sb.toString();
  }

  /**
   * The order of checks matters: java.sql Timestamp, Time and Date all extend java.util.Date, so
   * each is tested before the general java.util.Date branch. A lone ? as a String or Character
   * stays bare as a parameter marker. An empty String becomes NULL, and numbers and other types
   * fall through to toString, so 5 gives 5.
   */
  public String sqlFieldValue(Object value) {
    if (value == null) {
      return "NULL";
    }
    if (value instanceof SQLString) {
      return sqlStringToSqlFieldValue((SQLString) value);
    }
    if (value instanceof String) {
        //check if param
        if (value.equals("?"))
            return (String) value;   //return unquoted param

      return stringToSqlFieldValue((String) value);
    }
    if (value instanceof Character) {
        //check if param
        if ( ((Character) value).charValue() == '?')
            return value.toString();   //return unquoted param

      return stringToSqlFieldValue(value.toString());
    }
    if (value instanceof Boolean) {
      return booleanToSqlFieldValue((Boolean) value);
    }
    if (value instanceof Calendar) {
      return calendarToSqlFieldValue((Calendar) value);
    }
    if (value instanceof Timestamp) {
      return timestampToSqlFieldValue((Timestamp) value);
    }
    if (value instanceof Time) {
      return timeToSqlFieldValue((Time) value);
    }
    if (value instanceof Date) {
      return dateToSqlFieldValue((Date) value);
    }
    if (value instanceof java.util.Date) {
      // Any other java.util.Date is written as a full timestamp down to seconds.
      return timestampToSqlFieldValue(new Timestamp(((java.util.Date) value).getTime()));
    }

    return value.toString();
  }

  /**
   * Null or empty input gives the unquoted NULL literal. A one-character stringEnd is doubled
   * first, so with the default ' the value O'Neil becomes 'O''Neil' and the switch's own ' case is
   * not reached. A double quote gets a backslash, and a backslash is doubled.
   */
  public String stringToSqlFieldValue(String aString) {
    if (aString == null || aString.length() == 0) {
      return "NULL";
    } else {
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < aString.length(); i++) {
        char c = aString.charAt(i);

        if (this.stringEnd != null && this.stringEnd.length() == 1 && c == this.stringEnd.charAt(0)) {
          result.append(c);
          result.append(c);
          continue;
        }

        switch (c) {
        case '\'':
          result.append('\'');
          result.append('\'');
          break;
        case '"':
          result.append('\\');
          result.append('"');
          break;
        case '\\':
          result.append('\\');
          result.append('\\');
          break;
        default:
          result.append(c);
        }
      }
      return this.stringStart + result.toString() + this.stringEnd;
    }
  }

  public String calendarToSqlFieldValue(Calendar cal) {
    if (cal == null) {
      return "NULL";
    }
    
    // The time part is included only if HOUR_OF_DAY was explicitly set on the calendar. All date
    // and time literals are written as yyyy-MM-dd HH:mm:ss, or its date or time part, in the JVM
    // default time zone, whatever the locale.
    return this.dateStart +
            (cal.isSet(Calendar.HOUR_OF_DAY)
             ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime())
             : new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime())) +
            this.dateEnd;
  }

  /**
   * Uses the date delimiters, so 14:05:00 gives '14:05:00' with the defaults; a new formatter is
   * made for each call.
   */
  protected String timeToSqlFieldValue(Time time) {
    if (time == null) {
      return "NULL";
    }

    return this.dateStart + new SimpleDateFormat("HH:mm:ss").format(time) + this.dateEnd;
  }

  protected String dateToSqlFieldValue(Date date) {
    if (date == null) {
      return "NULL";
    }

    return this.dateStart + new SimpleDateFormat("yyyy-MM-dd").format(date) + this.dateEnd;
  }

  /**
   * The pattern has no fraction, so any nanoseconds in the timestamp are dropped.
   */
  protected String timestampToSqlFieldValue(Timestamp timestamp) {
    if (timestamp == null) {
      return "NULL";
    }

    return this.dateStart + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestamp) + this.dateEnd;
  }

  /**
   * Throws NullPointerException on null, while the date converters return NULL.
   */
  public String integerToSqlFieldValue(Integer i) {
    return i.toString();
  }

  /**
   * Unboxing throws on null; otherwise writes lower-case true or false.
   */
  public String booleanToSqlFieldValue(Boolean b) {
    return b ? "true" : "false";
  }

  /**
   * An SQLString is raw SQL, so it is parenthesised instead of quoted: Year(`d`) becomes
   * (Year(`d`)).
   */
  public String sqlStringToSqlFieldValue(SQLString s) {
    return this.quoteExpression(s.toString());
  }

  /**
   * BEGINS_WITH and ENDS_WITH have no case and give the ERROR! marker; createWhereClause sends
   * them to doCreateWhereContainsClause instead.
   */
  public String comparisonString(Comparison c) {
    switch (c) {
      case EQUALS: return this.signEquals;
      case NOT_EQUALS: return this.signNotEquals;
      case GREATER: return this.signGreater;
      case GREATER_OR_EQUAL: return this.signGreaterOrEquals;
      case LESSER: return this.signLesser;
      case LESSER_OR_EQUAL: return this.signLesserOrEquals;
      case CONTAINS: return this.signContains;
      default: return "ERROR!";
    }
  }

  public String joinString(Join j) {
    switch (j) {
      case INNER: return this.stringJoinInner;
      case LEFT: return this.stringJoinLeft;
      case RIGHT: return this.stringJoinRight;
      default: return "ERROR!";
    }

  }

  /**
   * The case-sensitive match uses the first SELECT, so SELECT `a` FROM `t` becomes SELECT DISTINCT
   * `a` FROM `t`.
   */
  public String makeDistinct(String sql){
    // Add the word "distinct" right after "SELECT"
    StringBuilder sb = new StringBuilder(sql);
    int x = sb.indexOf("SELECT");
    sb.insert(x + "SELECT".length(), " " + stringDistinct);

    return sb.toString();
  }
}
