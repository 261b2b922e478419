/*
 * Inclusive integer range with step 1, built on the library progression. EMPTY is 1..0; any range
 * whose first is greater than its last counts as empty.
 */
package util.progression;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion(null);

    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        // Two empty ranges are equal whatever their bounds; otherwise both bounds must match, so
        // 3..1 equals 1..0 but not 1..1.
        if (!isEmpty() || !((IntRange) obj).isEmpty()) {
            IntRange intRange = (IntRange) obj;
            if (!(getFirst() == intRange.getFirst() && getLast() == intRange.getLast())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            // Matches equals: every empty range gives the same hash. A non-empty range such as
            // 2..5 gives 2*31+5 = 67.
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        // Empty ranges print their raw bounds, for example "1..0".
        return getFirst() + ".." + getLast();
    }
}
