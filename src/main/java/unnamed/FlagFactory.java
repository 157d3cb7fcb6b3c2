/*
 * Hands out FlagValue records through one shared instance, building a new record on every call.
 */
package unnamed;

public final class FlagFactory {
    public static final FlagFactory shared = new FlagFactory();

    public final FlagValue booleanFlag(String name, boolean defaultValue) {
        return new FlagValue(name, defaultValue);
    }
}
