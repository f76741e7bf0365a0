/*
 * Shows menus for an anchor view, running each request under a shared lock. provide wraps a
 * ShowMenuTask for the request in a LockedTask bound to scopeLock and hands it to Shared.withScope
 * along with the caller's continuation.
 */
package unnamed;

import android.view.ActionMode;
import android.view.View;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActionModeCallbackHelper implements ProviderInterface {
    public final Function1 onAction;
    public final Function0 onDismiss;
    public final ScopeMutex scopeLock;
    public final Debouncer throttler;
    public final ModeAction showAction;
    public final ModeAction hideAction;
    public MenuCallback menuCallback;
    public Runnable hideRunnable;
    public final View anchorView;
    public ActionMode actionMode;

    public ActionModeCallbackHelper(View anchorView, Function1 onAction, Function0 onDismiss) {
        this.anchorView = anchorView;
        this.onAction = onAction;
        this.onDismiss = onDismiss;
        this.scopeLock = new ScopeMutex();
        // The three ModeAction instances share this helper and differ only by index: index 0 is
        // wrapped in the Debouncer, and indexes 1 and 2 are kept as showAction and hideAction.
        this.throttler = new Debouncer(new ModeAction(this, 0));
        this.showAction = new ModeAction(this, 1);
        this.hideAction = new ModeAction(this, 2);
    }

    @Override
    public final Object provide(MenuRequest request, ContinuationRef continuation) {
        ShowMenuTask task = new ShowMenuTask(this, request, null, 0);
        ScopeMutex scopeLock = this.scopeLock;
        // If the locked task suspends, the suspension marker is returned unchanged so the
        // coroutine can resume later. Otherwise the work finished inline and the result is Unit.
        Object withLockResult = Shared.withScope(new LockedTask(scopeLock, task, null, 3), continuation);
        if (withLockResult == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return withLockResult;
        }
        return Unit.INSTANCE;
    }
}
