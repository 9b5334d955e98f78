package org.talretix.sql;

/**
 * A computed column: its SQL expression is held in fieldName and written in parentheses.
 */
public class ExpressionField extends Field {

  public ExpressionField(String expression, String alias) {
    super(null, expression, alias);
  }
}
