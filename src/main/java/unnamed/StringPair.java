/*
 * Mutable key/value string pair; the constructor replaces the empty defaults with whatever it
 * gets, null included.
 */
package unnamed;

public final class StringPair {

    public String key = "";
    public String value = "";

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
