/*
 * Three steps named Idle, Starting and Waiting.
 */
package pro.obvirio.app;

public enum TgStep {
    Idle,
    Starting,
    Waiting
}
