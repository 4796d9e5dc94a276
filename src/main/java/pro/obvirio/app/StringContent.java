/*
 * Passes one stored value, an int slot and the two invoke arguments to one of three functions
 * picked by caseIndex.
 */
package pro.obvirio.app;

public final class StringContent implements z1.e_2 {

    public final int caseIndex;
    public final Object text;
    public final int slot;

    public StringContent(int slot, int caseIndex, Object text) {
        this.caseIndex = caseIndex;
        this.text = text;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object p0, Object changed) {
        switch (caseIndex) {
        case 0:
            return MainScreenKt.callFieldLabel((String) text, slot,
                    (F.l_2) p0, (Integer) changed);
        case 1:
            return ThemeKt.GTitleUpdate((String) text, slot,
                    (F.l_2) p0, (Integer) changed);
        // Despite the field name, this branch casts text to z1.e_2, so an instance built with a
        // String and this index fails with ClassCastException.
        default:
            return ThemeKt.ObvirioThemeUpdate((z1.e_2) text, slot,
                    (F.l_2) p0, (Integer) changed);
        }
    }

}
