/*
 * Fixed set of button kinds.
 */
package pro.obvirio.app;

public enum BtnKind {
    Primary,
    Danger,
    Outline
}
