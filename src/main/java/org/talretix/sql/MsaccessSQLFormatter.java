package org.talretix.sql;

/**
 * MS Access: identifiers between [ and ], dates between # and #, and IF named IIf.
 */
public class MsaccessSQLFormatter extends SQLFormatter {

  public MsaccessSQLFormatter() {
    super();
    this.fieldQuoteStart = "[";
    this.fieldQuoteEnd = "]";
    this.dateStart = "#";
    this.dateEnd = "#";
  }

  @Override
  protected String functionName(Function function) {
    if (function == Function.IF) {
      return "IIf";
    }
    return super.functionName(function);
  }
}
