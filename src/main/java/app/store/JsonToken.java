package app.store;

/**
 * The kind of the next value a JsonStreamReader holds; END_DOCUMENT once only whitespace is left.
 */
public enum JsonToken {
    BEGIN_ARRAY,
    BEGIN_OBJECT,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
