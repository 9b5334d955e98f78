package org.talretix.sql;

/**
 * A column, optionally qualified by its table and renamed by an alias.
 */
public class Field {

  public String tableName;
  public String fieldName;
  public String alias;

  public Field(String fieldName) {
    this(null, fieldName, null);
  }

  public Field(String tableName, String fieldName, String alias) {
    this.tableName = tableName;
    this.fieldName = fieldName;
    this.alias = alias;
  }

  public boolean hasTableName() {
    return this.tableName != null && this.tableName.length() > 0;
  }

  public boolean hasAlias() {
    return this.alias != null && this.alias.length() > 0;
  }
}
