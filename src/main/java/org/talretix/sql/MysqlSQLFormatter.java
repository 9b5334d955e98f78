package org.talretix.sql;

/**
 * MySQL: SQLFormatter's defaults are MySQL's, so nothing changes.
 */
public class MysqlSQLFormatter extends SQLFormatter {

  public MysqlSQLFormatter() {
    super();
  }
}
