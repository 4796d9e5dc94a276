/*
 * Adds a set-progress accessibility action to a node's info when O_2.g accepts the node and its
 * properties hold an action under v0.g_2.f.
 */
package app.ui;

import java.util.LinkedHashMap;

import app.ui.O_2;

public abstract class SetProgressSemantics {
    public static final void addSetProgressAction(X0.j_2 info, v0.m_2 node) {
        if (O_2.g(node)) {
            v0.s_2 propertyKey = v0.g_2.f;
            LinkedHashMap props = node.d.d;
            Object obj = props.get(propertyKey);
            if (obj == null) {
                obj = null;
            }
            v0.a_2 action = (v0.a_2) obj;
            // A missing key adds nothing; the action's a field is passed into the new X0.e_2.
            if (action != null) {
                info.a(new X0.e_2(null, android.R.id.accessibilityActionSetProgress, action.a, null));
            }
        }
    }
}
