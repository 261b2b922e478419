/*
 * Wraps an account id string in a value type whose equality, hash and text form all come from that
 * string.
 */
package app.user;

/**
 * An account's user id.
 */
public class UserId {
    private final String value;

    private UserId(String value) {
        this.value = value;
    }

    public static UserId of(String value) {
        return new UserId(value);
    }

    @Override
    public boolean equals(Object o) {
        // Only the wrapped strings are compared, so two instances made from the same id are equal.
        return o instanceof UserId && ((UserId) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
