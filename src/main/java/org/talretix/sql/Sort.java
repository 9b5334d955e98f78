/*
 * Holds a field and a direction, both set once at construction; a descending entry is written with
 * DESC.
 */
package org.talretix.sql;

/**
 * One ORDER BY entry.
 */
public class Sort {

  private Field field;
  private boolean ascending;

  public Sort(Field field, boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }

  public Field getField() {
    return this.field;
  }

  public boolean isAscending() {
    return this.ascending;
  }
}
