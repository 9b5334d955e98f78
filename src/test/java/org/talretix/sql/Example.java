/*
 * Uses the connection's own dialect formatter to build CREATE, INSERT and SELECT text, prints each
 * statement, then runs it through JDBC. The insert and the select keep ? markers, which are bound
 * before each execution.
 */
package org.talretix.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Builds a few statements for an in-memory H2 database, runs them and prints the rows.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:example")) {
      // The tests map an H2 URL to the ANSI formatter, so identifiers here come out in double
      // quotes.
      SQLFormatter sql = SQLFormatter.get(connection);

      String create = "CREATE TABLE " + sql.quoteTable("item") + " (" + sql.quoteField("id") + " INT, "
          + sql.quoteField("name") + " VARCHAR(40))";
      System.out.println(create);
      connection.createStatement().execute(create);

      // A "?" value is written bare rather than quoted, so the statement keeps two parameter
      // markers for setObject to fill below.
      String insert = sql.createInsertIntoStatement("item", new String[] {"id", "name"}, new Object[] {"?", "?"});
      System.out.println(insert);
      try (PreparedStatement stmt = connection.prepareStatement(insert)) {
        Object[][] rows = {{1, "apple"}, {2, "pear"}};
        for (Object[] row : rows) {
          stmt.setObject(1, row[0]);
          stmt.setObject(2, row[1]);
          stmt.executeUpdate();
        }
      }

      String where = sql.createWhereClause("id", SQLFormatter.Comparison.GREATER, "?");
      String select = sql.createSelectStatement("item", new String[] {"id", "name"}, where,
          new Sort[] {new Sort(new Field("name"), false)});
      System.out.println(select);
      try (PreparedStatement stmt = connection.prepareStatement(select)) {
        // Binds the ? of the id>? condition to 0, so both rows come back, sorted by name
        // descending: pear, then apple.
        stmt.setInt(1, 0);
        try (ResultSet rs = stmt.executeQuery()) {
          while (rs.next()) {
            System.out.println(rs.getInt("id") + " " + rs.getString("name"));
          }
        }
      }
    }
  }
}
