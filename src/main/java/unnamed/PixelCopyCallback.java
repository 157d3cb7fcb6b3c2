package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.PixelCopy;

import java.util.concurrent.Semaphore;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final ContextHolder holder;
    public final Semaphore semaphore;

    public PixelCopyCallback(ContextHolder contextHolder, Semaphore semaphore) {
        this.holder = contextHolder;
        this.semaphore = semaphore;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        this.semaphore.release();
        if (copyResult == PixelCopy.SUCCESS) {
            Context context = this.holder.host.context;
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new RunnableTask(11, this));
            }
        }
    }
}
