/*
 * Three steps named Idle, Starting and Waiting, with the entries list built once from values().
 */
package pro.obvirio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TgStep {
    Idle,
    Starting,
    Waiting;

    private static final EnumEntries<TgStep> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TgStep> getEntries() {
        return $ENTRIES;
    }
}
