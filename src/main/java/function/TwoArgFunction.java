/*
 * A generic callback that takes two arguments and returns one result.
 */
package function;

public interface TwoArgFunction<P1, P2, R> {

    R apply(P1 arg1, P2 arg2);
}
