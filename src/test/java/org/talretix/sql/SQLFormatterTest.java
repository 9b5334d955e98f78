/*
 * Checks SQLFormatter's text output by exact string comparison, mostly against a MySQL formatter
 * that quotes identifiers with backticks. Dialect selection is tested without a database by
 * proxying Connection and Statement so that only the URL matters. The other tests go from
 * identifier quoting through literals and WHERE and JOIN building to whole SELECT, UPDATE, INSERT
 * and DELETE statements. JUnit Jupiter creates a new instance for each test method by default, so
 * setQuoteFields(false) in one test does not reach the shared formatter of another.
 */
package org.talretix.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import org.junit.jupiter.api.Test;
import org.talretix.sql.SQLFormatter.Comparison;
import org.talretix.sql.SQLFormatter.Function;
import org.talretix.sql.SQLFormatter.GroupOrTotal;
import org.talretix.sql.SQLFormatter.Join;

/**
 * One test a job of shared/JOBS.md, then the rules the jobs rest on. Output is MySQL's unless a dialect is named.
 */
class SQLFormatterTest {

  private final SQLFormatter sql = new MysqlSQLFormatter();

  /** A Connection whose metadata answers only the URL; no server is needed. */
  private static Connection connection(String url) {
    // Every metadata method returns the URL, so this proxy supports only methods returning String
    // or Object, such as getURL.
    DatabaseMetaData meta = (DatabaseMetaData) Proxy.newProxyInstance(SQLFormatterTest.class.getClassLoader(),
        new Class<?>[] {DatabaseMetaData.class}, (proxy, method, args) -> url);
    // Whatever Connection method the formatter calls gets the metadata proxy back.
    return (Connection) Proxy.newProxyInstance(SQLFormatterTest.class.getClassLoader(),
        new Class<?>[] {Connection.class}, (proxy, method, args) -> meta);
  }

  @Test
  void getPicksTheDialectFromTheUrl() throws Exception {
    // An ODBC URL naming MS Access selects the Access dialect, a mysql URL the MySQL one, and an
    // H2 URL falls back to ANSI.
    assertEquals(MsaccessSQLFormatter.class, SQLFormatter.get(connection("jdbc:odbc:MS Access Database")).getClass());
    Connection mysql = connection("jdbc:mysql://db/test");
    assertEquals(MysqlSQLFormatter.class, SQLFormatter.get(mysql).getClass());
    assertEquals(AnsiSQLFormatter.class, SQLFormatter.get(connection("jdbc:h2:mem:x")).getClass());
    // Every Statement method returns the MySQL connection, so the dialect is expected to be found
    // through the statement's connection.
    Statement stmt = (Statement) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {Statement.class}, (proxy, method, args) -> mysql);
    assertEquals(MysqlSQLFormatter.class, SQLFormatter.get(stmt).getClass());
  }

  @Test
  void quotesIdentifiers() {
    assertEquals("`t`", sql.quoteTable("t"));
    assertEquals("`t`.`a`", sql.quoteField("t", "a"));
    assertEquals("`a` AS `x`", sql.quoteField(new Field("t", "a", "x")));
    assertEquals("`t`.`a`", sql.quoteField(new Field("t", "a", "x"), false));
    assertEquals("(a+1) AS `x`", sql.quoteField(new ExpressionField("a+1", "x")));
    assertEquals("(a+1)", sql.quoteExpression("a+1"));
    assertEquals("`a` AS `x`", sql.makeFieldAlias("a", "x"));
    assertEquals("(a+1) AS `x`", sql.makeExpressionAlias("a+1", "x"));
    assertEquals("(t) AS `x`", sql.makeTableAlias("t", "x"));
  }

  @Test
  void quotingRules() {
    // An asterisk is not quoted, and a name already in parentheses is taken as a subquery and left
    // as it is.
    assertEquals("*", sql.quoteField("*"));
    assertEquals("(SELECT a FROM t)", sql.quoteTable("(SELECT a FROM t)"));
    // A backtick inside a name is escaped by doubling it.
    assertEquals("`a``b`", sql.quoteField("a`b"));
    sql.setQuoteFields(false);
    assertFalse(sql.getQuoteFields());
    assertEquals("a", sql.quoteField("a"));
    assertEquals("t", sql.quoteTable("t"));
    // With quoting off, a name containing a space is still quoted so it stays one identifier.
    assertEquals("`a b`", sql.quoteField("a b"));
    assertEquals("`my table`", sql.quoteTable("my table"));
    // A table text with AS is kept as given despite its spaces, as an already aliased table.
    assertEquals("t AS x", sql.quoteTable("t AS x"));
  }

  @Test
  void dialectsUseTheirOwnDelimiters() {
    SQLFormatter ansi = new AnsiSQLFormatter();
    // ANSI doubles an embedded double quote, just as MySQL doubles a backtick.
    assertEquals("\"t\".\"a\"\"b\"", ansi.quoteField("t", "a\"b"));
    SQLFormatter access = new MsaccessSQLFormatter();
    // Access doubles a closing bracket inside a name.
    assertEquals("[a]]b]", access.quoteTable("a]b"));
    // IF is written IIf here; the SQLString condition is put in parentheses and the String
    // arguments are quoted.
    assertEquals("IIf(([a]>1),'x','y')", access.function(Function.IF, new SQLString("[a]>1"), "x", "y").toString());
    assertEquals("Year([d])", access.function(Function.YEAR, new Field("d")).toString());
    // Access writes dates between # marks instead of quotes.
    assertEquals("#2024-01-15#", access.sqlFieldValue(java.sql.Date.valueOf("2024-01-15")));
  }

  @Test
  void selectsFieldsWithWhereAndSorts() {
    Field[] fields = {new Field("a"), new ExpressionField("a+1", "b")};
    Sort[] sorts = {new Sort(new Field("a"), true), new Sort(new Field("b"), false)};
    // Ascending sorts get no keyword and descending ones get DESC; an ORDER BY entry is written by
    // its plain name, so the expression's alias b appears there.
    assertEquals("SELECT `a`, (a+1) AS `b` FROM `t` WHERE `a`>1 ORDER BY `a`, `b` DESC",
        sql.createSelectStatement("t", fields, "`a`>1", sorts));
    // The String-array overload quotes each name and leaves out WHERE and ORDER BY entirely.
    assertEquals("SELECT `a`, `b` FROM `t`", sql.createSelectStatement("t", new String[] {"a", "b"}));
  }

  @Test
  void selectsGroupedAndTotalled() {
    GroupedOrTotalledField[] fields = {
      new GroupedOrTotalledField(null, "cat", "c", GroupOrTotal.GROUP_BY),
      new GroupedOrTotalledField("t", "qty", "total", GroupOrTotal.SUM),
      new GroupedOrTotalledField(null, "1", null, GroupOrTotal.EXPRESSION)};
    // GROUP BY lists only the GROUP_BY columns, without their aliases; an aggregate wraps the
    // qualified column, an EXPRESSION column is put in parentheses, and the HAVING text passes
    // through unchanged.
    assertEquals("SELECT `cat` AS `c`, SUM(`t`.`qty`) AS `total`, (1) FROM `t` WHERE `a`>1 GROUP BY `cat`"
        + " HAVING SUM(`t`.`qty`)>5 ORDER BY `total` DESC",
        sql.createSelectGroupByStatement("t", fields, "`a`>1", "SUM(`t`.`qty`)>5",
            new Sort[] {new Sort(new Field("total"), false)}));
  }

  @Test
  void groupingRules() {
    GroupedOrTotalledField[] totals = {
      new GroupedOrTotalledField(null, "id", null, GroupOrTotal.COUNT),
      new GroupedOrTotalledField("t", "qty", null, GroupOrTotal.MAX)};
    // With no GROUP_BY column and with null where, having and sorts, each of those four clauses is
    // left out.
    assertEquals("SELECT COUNT(`id`), MAX(`t`.`qty`) FROM `t`",
        sql.createSelectGroupByStatement("t", totals, null, null, null));
    GroupedOrTotalledField[] grouped = {
      new GroupedOrTotalledField("t", "a", null, GroupOrTotal.GROUP_BY),
      new GroupedOrTotalledField(null, "b", "x", GroupOrTotal.GROUP_BY),
      new GroupedOrTotalledField(null, "a+b", "s", GroupOrTotal.EXPRESSION)};
    // A table-qualified group column keeps its qualifier in GROUP BY, an aliased one drops its AS
    // there, and EXPRESSION columns stay out of GROUP BY.
    assertEquals("SELECT `t`.`a`, `b` AS `x`, (a+b) AS `s` FROM `t` GROUP BY `t`.`a`, `b`",
        sql.createSelectGroupByStatement("t", grouped, null, null, null));
  }

  @Test
  void updates() {
    // The key columns form the WHERE, with each condition in parentheses; SET values follow the
    // literal rules, so x is quoted and 2 is not.
    assertEquals("UPDATE `t` SET `name`='x', `n`=2 WHERE (`id`=5)",
        sql.createUpdateStatement("t", new String[] {"id"}, new Object[] {5}, new String[] {"name", "n"},
            new Object[] {"x", 2}));
  }

  @Test
  void insertsWithParameterMarkers() {
    assertEquals("INSERT INTO `t` (`a`, `b`) VALUES (?, 'x')",
        sql.createInsertIntoStatement("t", new String[] {"a", "b"}, new Object[] {"?", "x"}));
  }

  @Test
  void deletes() {
    // A null key value becomes IS NULL rather than =NULL.
    assertEquals("DELETE * FROM `t` WHERE (`id`=5) AND (`k` IS NULL)",
        sql.createDeleteStatement("t", new String[] {"id", "k"}, new Object[] {5, null}));
  }

  @Test
  void buildsWhereClauses() {
    // The field's alias x is left out of a condition; only the table and column are written.
    assertEquals("`t`.`a`<=3", sql.createWhereClause(new Field("t", "a", "x"), Comparison.LESSER_OR_EQUAL, 3));
    // A ? value stays a bare marker, as it does in sqlFieldValue.
    assertEquals("(`a`='x') AND (`b`=?)",
        sql.createWhereEqualsClause(new Field[] {new Field("a"), new Field("b")}, new Object[] {"x", "?"}));
    // Each clause is put in parentheses before the clauses are joined with the given operator.
    assertEquals("(`a`=1) OR (`b`<>2)", sql.combineWhereClauses(new String[] {"`a`=1", "`b`<>2"}, "OR"));
  }

  @Test
  void whereRules() {
    // A null compared with EQUALS or NOT_EQUALS becomes IS NULL or IS NOT NULL; any other
    // comparison writes NULL as it is.
    assertEquals("`a` IS NULL", sql.createWhereClause("a", Comparison.EQUALS, null));
    assertEquals("`a` IS NOT NULL", sql.createWhereClause("a", Comparison.NOT_EQUALS, null));
    assertEquals("`a`>NULL", sql.createWhereClause("a", Comparison.GREATER, null));
    // % and _ in the value are escaped with a backslash before the wildcards are added, so b%c
    // gives the pattern %b\%c%; no spaces surround LIKE.
    assertEquals("`a`LIKE'%b\\%c%'", sql.createWhereClause("a", Comparison.CONTAINS, "b%c"));
    assertEquals("`a`LIKE'b\\_%'", sql.createWhereClause("a", Comparison.BEGINS_WITH, "b_"));
    assertEquals("`a`LIKE'%b'", sql.createWhereClause("a", Comparison.ENDS_WITH, "b"));
    // An empty CONTAINS value still gives the pattern %%, unlike sqlFieldValue, which writes an
    // empty string as NULL.
    assertEquals("`a`LIKE'%%'", sql.createWhereClause("a", Comparison.CONTAINS, ""));
    // Combining no clauses gives an empty string, not empty parentheses.
    assertEquals("", sql.combineWhereClauses(new String[0], "AND"));
  }

  @Test
  void joinsTables() {
    // The left and right key arrays are paired by position, each qualified by its own table, and
    // the whole join is put in parentheses.
    assertEquals("(`a` INNER JOIN `b` ON `a`.`id`=`b`.`a_id`)",
        sql.createTableJoin("a", new String[] {"id"}, "b", new String[] {"a_id"}, Join.INNER));
    // A right-hand Field with its own table name keeps it, so x qualifies y instead of b.
    assertEquals("(`a` LEFT JOIN `b` ON `a`.`id`=`x`.`y`)",
        sql.createTableJoin("a", new Field[] {new Field("id")}, "b", new Field[] {new Field("x", "y", null)}, Join.LEFT));
  }

  @Test
  void joinRules() {
    String sub = sql.makeTableAlias("SELECT id FROM a", "s");
    String inner = sql.createTableJoin(sub, new String[] {"id"}, "b", new String[] {"a_id"}, Join.INNER);
    // When the left side is an aliased subquery, the alias s, not the subquery text, qualifies its
    // key columns.
    assertEquals("((SELECT id FROM a) AS `s` INNER JOIN `b` ON `s`.`id`=`b`.`a_id`)", inner);
    // A join in parentheses passes through unquoted as the left table, so joins nest; its key
    // field must name its table, here b.
    assertEquals("(" + inner + " RIGHT JOIN `c` ON `b`.`id`=`c`.`b_id`)",
        sql.createTableJoin(inner, new Field[] {new Field("b", "id", null)}, "c", new Field[] {new Field("b_id")},
            Join.RIGHT));
  }

  @Test
  void writesLiterals() {
    // Null gives NULL; strings and chars are single-quoted, while booleans and numbers are written
    // bare.
    assertEquals("NULL", sql.sqlFieldValue(null));
    assertEquals("'x'", sql.sqlFieldValue("x"));
    assertEquals("'c'", sql.sqlFieldValue('c'));
    assertEquals("true", sql.sqlFieldValue(true));
    assertEquals("2.5", sql.sqlFieldValue(2.5));
    assertEquals("7", sql.integerToSqlFieldValue(7));
    // An SQLString is written as an expression in parentheses, not as a quoted string.
    assertEquals("(a+1)", sql.sqlFieldValue(new SQLString("a+1")));
  }

  @Test
  void stringLiteralRules() {
    // An empty string is written as NULL, not as a pair of quotes.
    assertEquals("NULL", sql.sqlFieldValue(""));
    // A lone ? string or char is kept as a parameter marker.
    assertEquals("?", sql.sqlFieldValue("?"));
    assertEquals("?", sql.sqlFieldValue('?'));
    // Single quotes are doubled, backslash and double quote get a backslash, and % and _ stay as
    // they are outside a LIKE pattern.
    assertEquals("'O''Brien \\\" \\\\ % _'", sql.stringToSqlFieldValue("O'Brien \" \\ % _"));
  }

  @Test
  void dateAndTimeLiterals() {
    Calendar day = Calendar.getInstance();
    // clear() resets every field, so this calendar is midnight of the set day and is expected to
    // come out as a date alone.
    day.clear();
    day.set(2024, Calendar.JANUARY, 15);
    assertEquals("'2024-01-15'", sql.calendarToSqlFieldValue(day));
    Calendar moment = Calendar.getInstance();
    moment.clear();
    moment.set(2024, Calendar.JANUARY, 15, 13, 45, 30);
    assertEquals("'2024-01-15 13:45:30'", sql.sqlFieldValue(moment));
    java.util.Date when = moment.getTime();
    // These values share one instant: Timestamp and java.util.Date give date and time, Time gives
    // only the time, and java.sql.Date only the date.
    assertEquals("'2024-01-15 13:45:30'", sql.sqlFieldValue(new Timestamp(when.getTime())));
    assertEquals("'13:45:30'", sql.sqlFieldValue(new Time(when.getTime())));
    assertEquals("'2024-01-15'", sql.sqlFieldValue(new java.sql.Date(when.getTime())));
    assertEquals("'2024-01-15 13:45:30'", sql.sqlFieldValue(when));
  }

  @Test
  void callsFunctions() {
    // The returned SQLString can be reused as a value; in the WHERE below it is put in
    // parentheses.
    SQLString year = sql.function(Function.YEAR, new Field("t", "d", null));
    assertEquals("Year(`t`.`d`)", year.toString());
    // This dialect writes IF as If; the condition is put in parentheses, x is quoted and 2 is
    // written bare.
    assertEquals("If((a>1),'x',2)", sql.function(Function.IF, new SQLString("a>1"), "x", 2).toString());
    assertEquals("`y`=(Year(`t`.`d`))", sql.createWhereClause("y", Comparison.EQUALS, year));
  }

  @Test
  void makesDistinct() {
    // DISTINCT goes after the first SELECT only; the nested SELECT is left unchanged.
    assertEquals("SELECT DISTINCT a FROM t WHERE b IN (SELECT b FROM u)",
        sql.makeDistinct("SELECT a FROM t WHERE b IN (SELECT b FROM u)"));
  }
}
