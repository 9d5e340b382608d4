package org.hp.tinkers_material_editor.config;

/** One problem found in a material override: where it is and what is wrong. */
public final class ValidationIssue {
  public enum Severity { ERROR, WARNING }

  private final Severity severity;
  private final String where;
  private final String message;

  public ValidationIssue(Severity severity, String where, String message) {
    this.severity = severity;
    this.where = where;
    this.message = message;
  }

  public Severity getSeverity() {
    return severity;
  }

  @Override
  public String toString() {
    return where + ": " + message;
  }
}
