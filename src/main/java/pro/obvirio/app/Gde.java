/*
 * Holds the app's ten colour values and two shapes as private statics, each exposed through a
 * getter on the single INSTANCE.
 */
package pro.obvirio.app;

import Y.J_2;

import u.d_2;

public final class Gde {
    private static final d_2 CardShape;
    private static final d_2 ControlShape;
    public static final Gde INSTANCE;
    public static final int $stable = 0;
    /**
     * Each colour is the long returned by J_2.c for its literal, computed once when the class
     * loads. The getters return these stored values.
     */
    private static final long Bg = J_2.c(4279178272L);
    private static final long Card = J_2.c(4279704875L);
    private static final long Border = J_2.c(4280692546L);
    private static final long Text = J_2.c(4293455092L);
    private static final long Muted = J_2.c(4287337643L);
    private static final long Accent = J_2.c(4283206645L);
    private static final long AccentDark = J_2.c(4282019792L);
    private static final long Error = J_2.c(4294071387L);
    private static final long Success = J_2.c(4282306446L);
    private static final long Input = J_2.c(4279046688L);

    static {
        // The constructor is private, so INSTANCE is the only instance.
        Gde gde = new Gde();
        INSTANCE = gde;
        // Both shapes come from u.e_2.a: 14 for cards and 10 for controls.
        CardShape = u.e_2.a(14);
        ControlShape = u.e_2.a(10);
    }

    private Gde() {
    }

    public final long getAccent_0d7_KjU() {
        return Accent;
    }

    public final long getAccentDark_0d7_KjU() {
        return AccentDark;
    }

    public final long getBg_0d7_KjU() {
        return Bg;
    }

    public final long getBorder_0d7_KjU() {
        return Border;
    }

    public final long getCard_0d7_KjU() {
        return Card;
    }

    public final d_2 getCardShape() {
        return CardShape;
    }

    public final d_2 getControlShape() {
        return ControlShape;
    }

    public final long getError_0d7_KjU() {
        return Error;
    }

    public final long getInput_0d7_KjU() {
        return Input;
    }

    public final long getMuted_0d7_KjU() {
        return Muted;
    }

    public final long getSuccess_0d7_KjU() {
        return Success;
    }

    public final long getText_0d7_KjU() {
        return Text;
    }
}
