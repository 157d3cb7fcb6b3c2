/*
 * Mutable holder for one untyped payload, set and read directly by callers.
 */
package unnamed;

public final class Owner {
    public Object payload;
}
