/*
 * Two login steps, with the entries list built once from values().
 */
package pro.obvirio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LoginStep {
    Email,
    Code;

    private static final EnumEntries<LoginStep> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LoginStep> getEntries() {
        return $ENTRIES;
    }
}
