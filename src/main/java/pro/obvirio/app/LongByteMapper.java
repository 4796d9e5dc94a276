/*
 * Maps one argument through one of two formatters. caseIndex 0 casts it to Long for formatDate,
 * and any other index casts it to Byte for formatByte.
 */
package pro.obvirio.app;

public final class LongByteMapper implements z1.c_2 {

    public final int caseIndex;

    public LongByteMapper(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (caseIndex) {
        case 0:
            return HomeTabKt.formatDate((Long) p1);
        default:
            return Subscription.formatByte((Byte) p1);
        }
    }

}
