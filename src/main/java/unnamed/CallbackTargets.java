/*
 * Holds two public Kotlin no-argument callbacks, each returning Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackTargets {
    public Function0<Unit> firstListener;
    public Function0<Unit> secondListener;
}
