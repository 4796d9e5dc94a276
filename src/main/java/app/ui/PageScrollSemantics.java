/*
 * Adds page up, down, left and right accessibility actions for a node accepted by O_2.g. Each
 * action comes from its own key in the node's property map: v, x, w and y.
 */
package app.ui;

import java.util.LinkedHashMap;

import app.ui.O_2;

public abstract class PageScrollSemantics {
    public static final void addPageActions(X0.j_2 info, v0.m_2 node) {
        // Each key is checked on its own, so a node may get any subset of the four actions. They
        // are added in the order up, down, left, right.
        if (O_2.g(node)) {
            v0.s_2 propertyKey = v0.g_2.v;
            LinkedHashMap props = node.d.d;
            Object obj = props.get(propertyKey);
            if (obj == null) {
                obj = null;
            }
            v0.a_2 action = (v0.a_2) obj;
            if (action != null) {
                info.a(new X0.e_2(null, android.R.id.accessibilityActionPageUp, action.a, null));
            }
            // Key x maps to page down, not w; w maps to page left and y maps to page right.
            Object obj2 = props.get(v0.g_2.x);
            if (obj2 == null) {
                obj2 = null;
            }
            v0.a_2 action2 = (v0.a_2) obj2;
            if (action2 != null) {
                info.a(new X0.e_2(null, android.R.id.accessibilityActionPageDown, action2.a, null));
            }
            Object obj3 = props.get(v0.g_2.w);
            if (obj3 == null) {
                obj3 = null;
            }
            v0.a_2 action3 = (v0.a_2) obj3;
            if (action3 != null) {
                info.a(new X0.e_2(null, android.R.id.accessibilityActionPageLeft, action3.a, null));
            }
            Object obj4 = props.get(v0.g_2.y);
            if (obj4 == null) {
                obj4 = null;
            }
            v0.a_2 action4 = (v0.a_2) obj4;
            if (action4 != null) {
                info.a(new X0.e_2(null, android.R.id.accessibilityActionPageRight, action4.a, null));
            }
        }
    }
}
