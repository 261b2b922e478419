/*
 * Declares an empty package-private class with no members.
 */
package u4;

class UtilsBase {
}
