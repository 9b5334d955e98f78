package org.talretix.sql;

/**
 * A column of a grouped SELECT: grouped by, aggregated, or an expression as it is.
 */
public class GroupedOrTotalledField extends Field {

  public SQLFormatter.GroupOrTotal operation;

  public GroupedOrTotalledField(String tableName, String fieldName, String alias, SQLFormatter.GroupOrTotal operation) {
    super(tableName, fieldName, alias);
    this.operation = operation;
  }
}
