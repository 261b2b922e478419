/*
 * Iterates an int progression from first to last in steps of step, and returns last as its final
 * element. It relies on last being a value the steps reach exactly; for example (1, 5, 2) yields
 * 1, 3, 5. A progression that runs the wrong way for its step sign starts out with nothing to
 * return.
 */
package util.progression;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int step;

    private final int finalElement;

    private boolean hasNextElement;

    private int nextValue;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean z = true;
        if (step > 0 ? first > last : first < last) {
            z = false;
        }
        this.hasNextElement = z;
        if (!z) {
            // Setting nextValue to finalElement with the flag false makes the first nextInt throw.
            first = last;
        }
        this.nextValue = first;
    }

    @Override
    public int nextInt() {
        int value = this.nextValue;
        // Reaching finalElement clears the flag and returns the value once; any later call throws.
        if (value != this.finalElement) {
            this.nextValue = this.step + value;
        } else if (this.hasNextElement) {
            this.hasNextElement = false;
        } else {
            throw new NoSuchElementException();
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNextElement;
    }
}
