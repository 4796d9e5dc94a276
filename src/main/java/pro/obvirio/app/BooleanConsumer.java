/*
 * Forwards each value given to a, cast to Boolean, to MainActivity.onCreateFlag.
 */
package pro.obvirio.app;

public final class BooleanConsumer implements e.c_2 {

    @Override
    public final void a(Object p1) {
        MainActivity.onCreateFlag((Boolean) p1);
    }

}
