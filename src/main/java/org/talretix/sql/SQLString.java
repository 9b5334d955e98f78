package org.talretix.sql;

/**
 * SQL text passed as a value: SQLFormatter writes it in parentheses, not as a quoted literal.
 */
public class SQLString {

  private String sql;

  public SQLString(String sql) {
    this.sql = sql;
  }

  @Override
  public String toString() {
    return this.sql;
  }
}
