/*
 * Holds four icons, each as a list of path strings in SVG path syntax; an icon with several
 * strings is drawn from several subpaths.
 */
package pro.obvirio.app;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class NavIcons {
    public static final NavIcons INSTANCE = new NavIcons();
    private static final List<String> Home = CollectionsKt.listOf(new String[]{"M3 11l9-8 9 8", "M5 10v10h5v-6h4v6h5V10"});
    private static final List<String> Plans = CollectionsKt.listOf(new String[]{"M5 5h14a2 2 0 0 1 2 2v10a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2z", "M3 10h18", "M7 15h4"});
    private static final List<String> Guide = CollectionsKt.listOf(new String[]{"M4 5a2 2 0 0 1 2-2h13v16H6a2 2 0 0 0-2 2z", "M4 21V5", "M9 8h6"});
    private static final List<String> Help = CollectionsKt.listOf("M21 12a8 8 0 0 1-11.5 7.2L4 21l1.8-5.3A8 8 0 1 1 21 12z");

    private NavIcons() {
    }

    public final List<String> getGuide() {
        return Guide;
    }

    public final List<String> getHelp() {
        return Help;
    }

    public final List<String> getHome() {
        return Home;
    }

    public final List<String> getPlans() {
        return Plans;
    }
}
