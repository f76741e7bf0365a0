// Stand-in for Glance's GlobalSnapshotManager: the Compose stand-in recomposes on state writes by itself, so
// the global write observer has nothing to signal.
package androidx.glance.session

import java.util.concurrent.atomic.AtomicBoolean
import unnamed.CancelRef

/** The global write observer. */
fun onGlobalWrite(canceled: AtomicBoolean, cancelRef: CancelRef, arg: Any?): Any = Unit
