/*
 * Holds a mutable string key paired with a string value.
 */
package app.album;

public final class KeyValue {
    public String key;
    public String value;
}
