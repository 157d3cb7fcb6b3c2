/*
 * Checks that GadsThreadFactory names threads either with a fixed name or with a per-factory
 * counter, and that DeferredRunner's kind chooses which listener of the owner's CallbackTargets
 * runs. It also checks the names and false defaults that the declared flags carry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import org.junit.Test;

public class UnnamedJobsTest {
    @Test
    public void namedFactoryRunsTaskOnNamedThread() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        Thread t = new GadsThreadFactory("name").newThread(() -> ran.set(true));
        assertEquals("name", t.getName());
        t.start();
        // Joining before the check ensures the task has finished and its write is visible.
        t.join();
        assertEquals(true, ran.get());
    }

    @Test
    public void countingFactoryNumbersThreads() {
        GadsThreadFactory f = new GadsThreadFactory();
        // A fresh factory starts counting at 1 and adds one for each thread it creates.
        assertEquals("gads-1", f.newThread(() -> { }).getName());
        assertEquals("gads-2", f.newThread(() -> { }).getName());
    }

    @Test
    public void deferredRunnerPicksListenerByKind() {
        List<String> calls = new ArrayList<>();
        CallbackTargets targets = new CallbackTargets();
        targets.firstListener = () -> { calls.add("first"); return Unit.INSTANCE; };
        targets.secondListener = () -> { calls.add("second"); return Unit.INSTANCE; };
        Owner owner = new Owner();
        owner.payload = targets;
        // The owner's payload must already hold the targets; kind 0 runs only the second listener
        // and kind 1 only the first.
        new DeferredRunner(owner, 0).run();
        assertEquals(List.of("second"), calls);
        calls.clear();
        new DeferredRunner(owner, 1).run();
        assertEquals(List.of("first"), calls);
    }

    @Test
    public void flagsAreDeclaredByName() {
        assertEquals("", AppFlags.flag.name);
        assertFalse(AppFlags.flag.defaultValue);
        assertEquals("measurement.session_stitching_token_enabled", SessionStitchingFlags.flag.name);
        assertFalse(SessionStitchingFlags.flag.defaultValue);
    }
}
