/*
 * Android service that is also a LifecycleOwner: each platform callback forwards a matching
 * lifecycle event to the dispatcher. onCreate sends ON_CREATE, onBind and onStart send ON_START,
 * and onDestroy sends ON_STOP and then ON_DESTROY, so observers see a stop before the destroy.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class LifecycleService extends Service implements LifecycleOwner {
    public final ServiceLifecycleDispatcher lifecycleRegistry = new ServiceLifecycleDispatcher(this);

    @Override
    public final Lifecycle getLifecycle() {
        // Exposes the dispatcher's lifecycle, which the callbacks below drive.
        return (Lifecycle) lifecycleRegistry.lifecycle;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // These getClass calls only check for null.
        intent.getClass();
        ServiceLifecycleDispatcher dispatcher = lifecycleRegistry;
        dispatcher.getClass();
        // Binding returns no binder; its only effect is reporting ON_START.
        dispatcher.onEvent(LifecycleEvent.ON_START);
        return null;
    }

    @Override
    public void onCreate() {
        ServiceLifecycleDispatcher dispatcher = lifecycleRegistry;
        dispatcher.getClass();
        dispatcher.onEvent(LifecycleEvent.ON_CREATE);
        // The event is sent before the superclass runs, unlike the base call order in no other
        // callback here except onStart.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ServiceLifecycleDispatcher dispatcher = lifecycleRegistry;
        dispatcher.getClass();
        dispatcher.onEvent(LifecycleEvent.ON_STOP);
        dispatcher.onEvent(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public final void onStart(Intent intent, int i) {
        ServiceLifecycleDispatcher dispatcher = lifecycleRegistry;
        dispatcher.getClass();
        dispatcher.onEvent(LifecycleEvent.ON_START);
        super.onStart(intent, i);
    }
}
