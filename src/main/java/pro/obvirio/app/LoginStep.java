/*
 * Two login steps.
 */
package pro.obvirio.app;

public enum LoginStep {
    Email,
    Code
}
