package unnamed;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class GadsThreadFactory implements ThreadFactory {
    public final int kind;
    public final ThreadFactory delegate;
    public final Serializable nameOrCounter;

    public GadsThreadFactory(String name) {
        this.kind = 0;
        this.delegate = Executors.defaultThreadFactory();
        this.nameOrCounter = name;
    }

    public GadsThreadFactory() {
        this.kind = 1;
        this.delegate = Executors.defaultThreadFactory();
        this.nameOrCounter = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread;
        if (this.kind == 0) {
            newThread = this.delegate.newThread(new WrappingRunnable(3, runnable));
            newThread.setName((String) this.nameOrCounter);
            return newThread;
        } else {
            AtomicInteger atomicInteger = (AtomicInteger) this.nameOrCounter;
            newThread = this.delegate.newThread(runnable);
            newThread.setName("gads-" + atomicInteger.getAndIncrement());
            return newThread;
        }
    }
}
