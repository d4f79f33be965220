/*
 * Kinds of JSON node value, including separate empty array, object and string kinds.
 */
package unnamed;

public enum JsonNodeType {
    Array,
    Object,
    Integer,
    Float,
    Boolean,
    String,
    Binary,
    EmptyArray,
    EmptyObject,
    EmptyString
}
