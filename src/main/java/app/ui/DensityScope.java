/*
 * Exposes a density value, starting at 1.0, through the s accessor, and delegates key lookups and
 * context combining to n1.w_2 helpers.
 */
package app.ui;

public final class DensityScope implements R.p_2 {
    public final F.h0_2 density = F.d_2.F(1.0f);

    @Override
    public final Object j(Object obj, z1.e_2 operation) {
        // Fold step: the operation receives the accumulated value and this element.
        return operation.invoke(obj, this);
    }

    @Override
    public final q1.g_2 g(q1.h_2 key) {
        return n1.w_2.p(this, key);
    }

    @Override
    public final float s() {
        // Returns the current value of the density holder rather than a value fixed when the
        // object was built.
        return this.density.g();
    }

    @Override
    public final q1.i_2 p(q1.h_2 key) {
        return n1.w_2.u(this, key);
    }

    @Override
    public final q1.i_2 c(q1.i_2 context) {
        return n1.w_2.v(this, context);
    }
}
