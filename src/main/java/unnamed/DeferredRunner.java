package unnamed;

public final class DeferredRunner implements Runnable {
    public final int kind;
    public final Owner owner;

    public DeferredRunner(Owner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((CallbackTargets) owner.payload).secondListener.invoke();
                return;
            default:
                ((CallbackTargets) owner.payload).firstListener.invoke();
                return;
        }
    }
}
