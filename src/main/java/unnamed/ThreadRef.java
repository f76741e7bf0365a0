/*
 * Record of a thread with a next link; the plain constructor stores the calling thread, DETACHED
 * stores none.
 */
package unnamed;

public final class ThreadRef {
    public static final ThreadRef DETACHED = new ThreadRef(0);
    public volatile Thread thread;
    public volatile ThreadRef next;

    public ThreadRef() {
        FutureHelpers.ATOMIC.putThread(this, Thread.currentThread());
    }

    // Does not record the current thread.
    public ThreadRef(int marker) {
    }
}
