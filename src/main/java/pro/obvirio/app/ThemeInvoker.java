package pro.obvirio.app;

import F.l_2;

import R.o_2;

import z1.e_2;

import java.util.List;

/**
 * Holds one value, a modifier and two ints, and forwards them with the composer and change flags
 * to one of three UI functions chosen by $r8$classId.
 */
public final class ThemeInvoker implements e_2 {
    public final int $r8$classId;
    public final o_2 modifier;
    public final int paramInt1;
    public final int paramInt2;
    public final Object value;

    public ThemeInvoker(Object obj, o_2 modifier, int i, int i2, int i3) {
        this.$r8$classId = i3;
        this.value = obj;
        this.modifier = modifier;
        this.paramInt1 = i;
        this.paramInt2 = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                l_2 $composer = (l_2) obj;
                // obj2 is unboxed from Integer, so a null second argument throws before any call
                // is made.
                int changed = (Integer) obj2;
                Object obj3 = this.value;
                // Ids 0 and 1 both cast value to String, for GMutedUpdate and invokeLoadingRow
                // respectively.
                return ThemeKt.GMutedUpdate((String) obj3, this.modifier, this.paramInt1, this.paramInt2, $composer, changed);
            case 1:
                l_2 $composer2 = (l_2) obj;
                int changed2 = (Integer) obj2;
                Object obj4 = this.value;
                return WidgetsKt.invokeLoadingRow((String) obj4, this.modifier, this.paramInt1, this.paramInt2, $composer2, changed2);
            // Every id other than 0 and 1 reaches this branch, and value must then be a List for
            // invokeNavIcons.
            default:
                l_2 $composer3 = (l_2) obj;
                int changed3 = (Integer) obj2;
                Object obj5 = this.value;
                return NavIconsKt.invokeNavIcons((List) obj5, this.modifier, this.paramInt1, this.paramInt2, $composer3, changed3);
        }
    }
}
