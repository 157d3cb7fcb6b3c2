/*
 * Runnable that forwards run() to the wrapped runnable and carries an int kind that run() never
 * reads.
 */
package unnamed;

public final class WrappingRunnable implements Runnable {
    public final int kind;
    public final Runnable runnable;

    public WrappingRunnable(int kind, Runnable runnable) {
        this.kind = kind;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.runnable.run();
    }
}
