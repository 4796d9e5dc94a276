/*
 * Tells a view's parent that the view was invalidated, passing the view as both child and target;
 * a view with no parent gets no call.
 */
package app.ui;

import android.view.ViewParent;

import app.ui.u_2;

public final class ViewInvalidator {
    public static final ViewInvalidator INSTANCE = new ViewInvalidator();

    public final void invalidateDescendants(u_2 view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.onDescendantInvalidated(view, view);
        }
    }
}
