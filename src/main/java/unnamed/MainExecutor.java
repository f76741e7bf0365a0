/*
 * Holds a lock, a volatile handler field left unset here and a fixed pool of four worker threads
 * from WorkerThreadFactory, and offers a helper that builds an asynchronous handler for a looper.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainExecutor extends StringFormatter {
    public final Object lock = new Object();
    public volatile Handler mainHandler;
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new WorkerThreadFactory());

    public static Handler createHandler(Looper looper) {
        // From API 28, the public async factory is used directly.
        if (Build.VERSION.SDK_INT >= 28) {
            return HandlerCompatApi28.createAsync(looper);
        }
        // Older platforms: reach the hidden async constructor reflectively, else fall back to a plain handler.
        try {
            // The final TRUE argument asks this constructor for an async handler.
            Handler handler = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, Boolean.TRUE);
            return handler;
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException unused) {
            Handler handler2 = new Handler(looper);
            return handler2;
        } catch (InvocationTargetException e) {
            Handler handler3 = new Handler(looper);
            return handler3;
        }
    }
}
