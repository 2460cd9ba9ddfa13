/*
 * Pairs a key with a value; only the value has a getter, key is package-visible.
 */
package app.biller;

public class KeyValuePair {
    String key;
    String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
