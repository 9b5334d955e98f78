package org.talretix.sql;

/**
 * ANSI SQL: identifiers between double quotes.
 */
public class AnsiSQLFormatter extends SQLFormatter {

  public AnsiSQLFormatter() {
    super();
    this.fieldQuoteStart = "\"";
    this.fieldQuoteEnd = "\"";
  }
}
