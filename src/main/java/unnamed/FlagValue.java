/*
 * Immutable pairing of a flag name with its boolean default, fixed at construction.
 */
package unnamed;

public final class FlagValue {
    public final String name;
    public final boolean defaultValue;

    public FlagValue(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
