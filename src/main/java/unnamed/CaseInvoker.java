/*
 * Packs many unrelated one-argument callbacks into one Function1. The kind value picks a case in
 * invoke, first and second hold the values captured when the callback was built, and arg is the
 * value passed at call time. The cases emit interactions, draw outlines and paths, set up
 * disposable effects, adjust navigation options, write rows through prepared SQL statements,
 * handle a permission result, shut down a composition runner, dispatch key scrolls and pick the
 * tapped point. Each case casts first, second and arg to the types it expects, so a kind paired
 * with the wrong captured values fails with ClassCastException. Most cases return Unit, and the
 * rest return a disposal object, a row id or a newly built object.
 */
package unnamed;

import androidx.glance.session.GlobalSnapshotManagerKt;
import fr.sydetia.almanach.data.ForecastEntity;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineScope;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CaseInvoker implements Function1 {
    /**
     * Selects the case run by invoke: 0 to 28 each have their own case, and any other value falls
     * to the nearest-point case.
     */
    public final int kind;
    /**
     * Captured value whose type, like that of second, depends on kind and is only checked by the
     * cast in invoke.
     */
    public final Object first;
    public final Object second;

    public CaseInvoker(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object arg) {
        int k = kind;
        switch (k) {
            case 0: {
                InteractionSource source = (InteractionSource) first;
                CancelInteraction interaction = (CancelInteraction) second;
                Throwable it = (Throwable) arg;
                // Emits the captured cancel interaction whatever throwable arrives, and does not
                // check what tryEmit returns.
                source.tryEmit(interaction);
                return Unit.INSTANCE;
            }
            case 1: {
                ContentOwner owner = (ContentOwner) first;
                Aligner aligner = (Aligner) second;
                CoroutineScope scope = (CoroutineScope) arg;
                // Wraps the owner with an AlignLambda of variant 1 built over the captured
                // aligner; the coroutine scope passed in is not used.
                return new TransformResult(owner, new AlignLambda(aligner, 1));
            }
            case 2: {
                PopupLayout popup = (PopupLayout) first;
                PositionProvider positionProvider = (PositionProvider) second;
                DisposableScope continuation = (DisposableScope) arg;
                // The provider is set before updatePosition so the popup's new position is
                // computed with it.
                popup.setPositionProvider(positionProvider);
                popup.updatePosition();
                return new DisposeStub(0);
            }
            case 3: {
                RequestHandler handler = (RequestHandler) first;
                Operation opId = (Operation) second;
                RequestResult request = (RequestResult) arg;
                Unit result = Unit.INSTANCE;
                // Cancels and clears any outgoing request, then resumes and clears the waiting
                // continuation with Unit; because both fields end null, a second call finds
                // nothing to cancel or resume.
                PendingRequest outgoingRequest = handler.outgoingRequest;
                if (outgoingRequest != null) {
                    outgoingRequest.cancel();
                }
                handler.outgoingRequest = null;
                ResumableContinuation continuation2 = opId.continuation;
                if (continuation2 != null) {
                    continuation2.resumeWith(result);
                }
                opId.continuation = null;
                return result;
            }
            case 4: {
                DrawPath clip = (DrawPath) first;
                CanvasNode drawCanvas = (CanvasNode) second;
                // Draws the captured path on the canvas passed as arg, using the paint style held
                // by the captured canvas node.
                PathCanvas.drawPath((PathCanvas) arg, clip, drawCanvas.paintStyle);
                return Unit.INSTANCE;
            }
            case 5: {
                OutlineShape shape = (OutlineShape) first;
                Brush brush = (Brush) second;
                ContentDrawScope scope2 = (ContentDrawScope) arg;
                // Content is drawn first so the outline is painted over it.
                scope2.drawContent();
                DrawHelpers.drawOutline(scope2, shape, brush, 0.0f, null, 60);
                return Unit.INSTANCE;
            }
            case 6: {
                ShapeHolder holder = (ShapeHolder) first;
                Brush brush = (Brush) second;
                ContentDrawScope scope3 = (ContentDrawScope) arg;
                scope3.drawContent();
                // Unlike case 5, the shape is read from the holder at call time, so a later change
                // to holder.shape shows up on the next draw.
                DrawHelpers.drawOutline(scope3, holder.shape, brush, 0.0f, null, 60);
                return Unit.INSTANCE;
            }
            case 7: {
                ChildHolder holder = (ChildHolder) first;
                ChildHandle handle = (ChildHandle) second;
                // Detaches the captured handle from the holder's parent; arg is ignored.
                holder.parent.detach(handle);
                return Unit.INSTANCE;
            }
            case 8: {
                HighlightState state = (HighlightState) first;
                Brush brush = (Brush) second;
                ContentDrawScope scope4 = (ContentDrawScope) arg;
                scope4.drawContent();
                // The rectangle is drawn over the content only while the state is hovered or
                // focused; with neither, only the content is drawn.
                if (((Boolean) state.hovered.getValue()).booleanValue()
                        || ((Boolean) state.focused.getValue()).booleanValue()) {
                    DrawHelpers.drawRect(scope4, brush, 0L, 0L, 0.0f, null, 126);
                }
                return Unit.INSTANCE;
            }
            case 9: {
                InteractionSource source = (InteractionSource) first;
                ExitInteraction interaction = (ExitInteraction) second;
                // Same as case 0 but with an exit interaction, and arg is not cast at all.
                source.tryEmit(interaction);
                return Unit.INSTANCE;
            }
            case 10: {
                AtomicBoolean canceled = (AtomicBoolean) first;
                CancelRef cancelRef = (CancelRef) second;
                // Hands the cancel flag, the cancel reference and the written value to
                // onGlobalWrite and returns whatever it returns.
                return GlobalSnapshotManagerKt.onGlobalWrite(canceled, cancelRef, arg);
            }
            case 11: {
                PaddingHost host = (PaddingHost) first;
                PaddingRunnable removeKeyboardPadding = (PaddingRunnable) second;
                // Removes the padding runnable from the view's queue, so a pending run of it is
                // dropped.
                host.view.removeCallbacks(removeKeyboardPadding);
                return Unit.INSTANCE;
            }
            case 12: {
                KeyRegistration registration = (KeyRegistration) first;
                RegistryKey key = (RegistryKey) second;
                DisposableScope continuation3 = (DisposableScope) arg;
                // The key is registered and the registration marked active before the
                // DisposeLambda is built, and that lambda receives the same registration and key.
                registration.registry.register(key);
                registration.active.setValue(Boolean.TRUE);
                return new DisposeLambda(1, registration, key);
            }
            case 13: {
                SaveableRegistry registry = (SaveableRegistry) first;
                Object value = second;
                DisposableScope continuation4 = (DisposableScope) arg;
                // Queues the value on the registry, then returns a DisposeLambda of variant 2
                // holding the same registry and value.
                registry.pending.offer(value);
                return new DisposeLambda(2, registry, value);
            }
            case 14: {
                SaveableHolder holder = (SaveableHolder) first;
                SaveableTarget target = (SaveableTarget) second;
                Map interactionSource = (Map) arg;
                // Builds a new registry on every call from the holder, the map passed in and the
                // target.
                return new SaveableRegistry(holder, interactionSource, target);
            }
            case 15: {
                LayerCollector collector = (LayerCollector) first;
                GraphicsLayer layer = (GraphicsLayer) second;
                // Appends one record pairing arg with the captured layer, so repeated calls add
                // further records rather than replacing one.
                collector.layers.add(new LayerRecord(arg, layer));
                return Unit.INSTANCE;
            }
            case 16: {
                Destination node = (Destination) first;
                NavigationController controller = ((NavHostState) second).controller;
                NavOptionsBuilder builder = (NavOptionsBuilder) arg;
                // These getClass calls, here and in later cases, only act as null checks and throw
                // NullPointerException on null.
                builder.getClass();
                // Both animations are cleared for every call, before the destination type is
                // checked.
                AnimOptions anim = builder.anim;
                anim.enterAnim = 0;
                anim.exitAnim = 0;
                // Only graph destinations go on to the pop-up handling; any other destination
                // returns with just the animations cleared.
                if (!(node instanceof NavGraph)) {
                    return Unit.INSTANCE;
                }
                int destinationTypeId = Destination.TYPE_ID;
                boolean hierarchyHandlingEnabled = false;
                // Stops at the first hierarchy entry equal to the current destination's parent, so
                // the flag ends true only when no entry matches; with no current destination, each
                // entry is compared with null.
                Iterator hierarchy = DestinationHierarchy.of(node).iterator();
                while (true) {
                    if (!hierarchy.hasNext()) {
                        hierarchyHandlingEnabled = true;
                        break;
                    }
                    Destination destination = (Destination) hierarchy.next();
                    Destination current = controller.currentDestination();
                    if (Intrinsics.areEqual(destination, current != null ? current.parent : null)) {
                        hierarchyHandlingEnabled = false;
                        break;
                    }
                }
                // Outside the current hierarchy: pop up to the last destination reached from the root graph.
                if (hierarchyHandlingEnabled) {
                    int graphTypeId = NavGraph.TYPE_ID;
                    NavGraph rootGraph = controller.rootGraph;
                    // Without a root graph the call reports the setGraph error and returns null
                    // instead of setting a pop-up target.
                    if (rootGraph == null) {
                        Failures.illegalState("You must call setGraph() before calling getGraph()");
                        return null;
                    }
                    // The loop keeps only the final element of the generated chain, which starts
                    // at the root graph and advances through NodeLambda(26).
                    Iterator sequence = SequencesKt.generateSequence(rootGraph, new NodeLambda(26)).iterator();
                    if (!sequence.hasNext()) {
                        Failures.noSuchElement("Sequence is empty.");
                        return null;
                    }
                    Object reduced = sequence.next();
                    while (sequence.hasNext()) {
                        reduced = sequence.next();
                    }
                    // The id alone is not enough; popUpToSet must also be set for the pop-up
                    // target to count as given.
                    builder.popUpToId = ((Destination) reduced).identity.id;
                    builder.popUpToSet = true;
                }
                return Unit.INSTANCE;
            }
            case 17: {
                EntryTracker tracker = (EntryTracker) first;
                BackStackEntry entry = (BackStackEntry) second;
                DisposableScope continuation5 = (DisposableScope) arg;
                // Tracking starts before the EntryLambda of variant 10, holding the same entry, is
                // returned.
                EntryTracker.track(tracker, entry);
                return new EntryLambda(entry, 10);
            }
            case 18: {
                ObserverHost host = (ObserverHost) first;
                ObserverHandle job4 = (ObserverHandle) second;
                DisposableScope continuation6 = (DisposableScope) arg;
                // Does no work at setup; it only returns a DisposeLambda of variant 3 holding the
                // host and handle.
                return new DisposeLambda(3, host, job4);
            }
            case 19: {
                NavHostState hostState = (NavHostState) first;
                LifecycleOwner lifecycleOwner = (LifecycleOwner) second;
                DisposableScope continuation7 = (DisposableScope) arg;
                hostState.getClass();
                lifecycleOwner.getClass();
                NavigationController controller2 = hostState.controller;
                LifecycleObserver observer = controller2.lifecycleObserver;
                // Only a different owner triggers the swap: the observer leaves the previous
                // owner's lifecycle, if there is one, and then joins the new one; passing the same
                // owner again changes nothing.
                if (!lifecycleOwner.equals(controller2.lifecycleOwner)) {
                    LifecycleOwner previousOwner = controller2.lifecycleOwner;
                    if (previousOwner != null) {
                        Lifecycle previousLifecycle = previousOwner.getLifecycle();
                        if (previousLifecycle != null) {
                            previousLifecycle.removeObserver(observer);
                        }
                    }
                    controller2.lifecycleOwner = lifecycleOwner;
                    Lifecycle lifecycle = lifecycleOwner.getLifecycle();
                    lifecycle.addObserver(observer);
                }
                // Returned whether or not the owner changed.
                return new DisposeStub(2);
            }
            case 20: {
                OffsetDrawNode drawNode = (OffsetDrawNode) first;
                DrawPath path = (DrawPath) second;
                PathCanvas drawOffset = (PathCanvas) arg;
                // Mirrored nodes use drawPathMirrored and others drawPathPlain, and both convert
                // start and end with the canvas's own toPx.
                if (drawNode.mirrored) {
                    PathCanvas.drawPathMirrored(drawOffset, path, drawOffset.toPx(drawNode.start), drawOffset.toPx(drawNode.end));
                } else {
                    PathCanvas.drawPathPlain(drawOffset, path, drawOffset.toPx(drawNode.start), drawOffset.toPx(drawNode.end));
                }
                return Unit.INSTANCE;
            }
            case 21: {
                PlaceDao dao = (PlaceDao) first;
                Place place = (Place) second;
                Connection db = (Connection) arg;
                InsertAdapter placeAdapter = dao.placeAdapter;
                // nullif(?, 0) binds NULL for the id in place of 0, so a place whose id is 0 is
                // inserted with a NULL id.
                Statement prepared = db.prepare("INSERT OR REPLACE INTO `places` (`id`,`name`,`detail`,`lat`,`lon`,`zoneId`,`isCurrent`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)");
                try {
                    placeAdapter.bind(prepared, place);
                    prepared.step();
                } catch (Throwable th) {
                    AutoCloseableKt.closeFinally(prepared, th);
                    throw th;
                }
                AutoCloseableKt.closeFinally(prepared, null);
                // SQLite's changes() counts the rows changed by the latest statement on this
                // connection, so it has to run right after the insert on the same db.
                Statement prepared2 = db.prepare("SELECT changes()");
                long changes;
                try {
                    prepared2.step();
                    changes = prepared2.getLong(0);
                } catch (Throwable th) {
                    AutoCloseableKt.closeFinally(prepared2, th);
                    throw th;
                }
                AutoCloseableKt.closeFinally(prepared2, null);
                // No row changed: report -1 instead of a row id.
                if ((int) changes == 0) {
                    return -1L;
                }
                // SQLite's last_insert_rowid() gives the rowid of the latest insert on this
                // connection, and that rowid is the value returned.
                Statement prepared3 = db.prepare("SELECT last_insert_rowid()");
                long longVal;
                try {
                    prepared3.step();
                    longVal = prepared3.getLong(0);
                } catch (Throwable th) {
                    AutoCloseableKt.closeFinally(prepared3, th);
                    throw th;
                }
                AutoCloseableKt.closeFinally(prepared3, null);
                return longVal;
            }
            case 22: {
                PlaceDao dao2 = (PlaceDao) first;
                ForecastEntity forecast = (ForecastEntity) second;
                Connection db2 = (Connection) arg;
                InsertAdapter forecastAdapter = dao2.forecastAdapter;
                // Binds the forecast through its adapter and runs one INSERT OR REPLACE; unlike
                // case 21, it reports no row id and returns Unit.
                Statement prepared4 = db2.prepare("INSERT OR REPLACE INTO `forecasts` (`placeId`,`json`,`fetchedAt`,`expiresAt`,`lastModified`) VALUES (?,?,?,?,?)");
                try {
                    forecastAdapter.bind(prepared4, forecast);
                    prepared4.step();
                } catch (Throwable th) {
                    AutoCloseableKt.closeFinally(prepared4, th);
                    throw th;
                }
                AutoCloseableKt.closeFinally(prepared4, null);
                return Unit.INSTANCE;
            }
            case 23: {
                PermissionViewModel viewModel = (PermissionViewModel) first;
                Function0 onGranted = (Function0) second;
                Map permissions = (Map) arg;
                // Looks for any granted value in the permission result map; an empty map counts as
                // nothing granted.
                permissions.getClass();
                Iterable iterableList = (Iterable) permissions.values();
                boolean anyGranted = false;
                if (!(iterableList instanceof Collection) || !((Collection) iterableList).isEmpty()) {
                    Iterator iterator = iterableList.iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        boolean hasPermission = ((Boolean) element).booleanValue();
                        if (hasPermission) {
                            anyGranted = true;
                            break;
                        }
                    }
                }
                // On a grant, GrantedTask is launched in the view model scope before onGranted
                // runs; otherwise the message state is set to the denied-notification text.
                if (anyGranted) {
                    ColorUtils.launch(viewModel.getViewModelScope(), null, null, new GrantedTask(viewModel, null), 3);
                    onGranted.invoke();
                } else {
                    StateValue message = viewModel.message;
                    String str = Strings.resource(new Object[0], R.string.notif_denied_info);
                    message.updateState(null, str);
                }
                return Unit.INSTANCE;
            }
            case 24: {
                OutputSink continuationOutput = (OutputSink) first;
                ProgressListener onProgress = (ProgressListener) second;
                // Arg goes to the output sink first and then, only if a listener was given, to the
                // listener.
                continuationOutput.accept(arg);
                if (onProgress != null) {
                    onProgress.onProgress(arg);
                }
                return Unit.INSTANCE;
            }
            case 25: {
                CompositionRunner runner = (CompositionRunner) first;
                Throwable cancel = (Throwable) second;
                Throwable externalException = (Throwable) arg;
                // The close cause and the ShutDown state are both written while holding stateLock.
                synchronized (runner.stateLock) {
                    // The external throwable is added only when both throwables exist and it is
                    // not a CancellationException; for example, cause C with an external
                    // IOException E leaves C with E suppressed, while an external
                    // CancellationException is dropped.
                    if (cancel != null && externalException != null && !(externalException instanceof CancellationException)) {
                        ExceptionsKt.addSuppressed(cancel, externalException);
                    }
                    runner.closeCause = cancel;
                    StateValue state = runner.state;
                    RunnerState shutDown = RunnerState.ShutDown;
                    state.getClass();
                    state.updateState(null, shutDown);
                }
                return Unit.INSTANCE;
            }
            case 26: {
                DiffHolder holder = (DiffHolder) first;
                DataSnapshot lastData = (DataSnapshot) second;
                DataSnapshot newData = (DataSnapshot) arg;
                // Pairs the previous snapshot captured at construction with the new one passed in,
                // and publishes the diff through diffState.
                SnapshotDiff diff = new SnapshotDiff(lastData, newData);
                holder.diffState.setValue(diff);
                return Unit.INSTANCE;
            }
            case 27: {
                ScrollDispatcher dispatcher = (ScrollDispatcher) first;
                KeyScrollState keyInputState = (KeyScrollState) second;
                ScrollDelta delta = (ScrollDelta) arg;
                // A reversed delta scales the offset by -1 and any other by 1; the orientation
                // picks which Offset.copy variant builds the offset from the amount before it is
                // dispatched.
                float scrollAmount = delta.reversed ? -1.0f : 1.0f;
                long amount = delta.amount;
                if (keyInputState.orientation == Orientation.Horizontal) {
                    dispatcher.dispatch(1, Offset.times(scrollAmount, Offset.copy(amount, 0.0f, 1)));
                } else {
                    dispatcher.dispatch(1, Offset.times(scrollAmount, Offset.copy(amount, 0.0f, 2)));
                }
                return Unit.INSTANCE;
            }
            case 28: {
                DrawPath clip2 = (DrawPath) first;
                CanvasElement drawCanvas2 = (CanvasElement) second;
                PathCanvas.drawPath((PathCanvas) arg, clip2, drawCanvas2.paintStyle);
                return Unit.INSTANCE;
            }
            default: {
                // Finds the point nearest the tap by straight-line distance, then keeps it only if
                // it is close enough.
                ArrayList points = (ArrayList) first;
                MutableValue closestPoint = (MutableValue) second;
                Offset tapCoordinate = (Offset) arg;
                Object nearest;
                Iterator iterator = points.iterator();
                // An empty list leaves nearest null, and a one-point list takes that point without
                // computing any distance.
                if (!iterator.hasNext()) {
                    nearest = null;
                } else {
                    nearest = iterator.next();
                    if (iterator.hasNext()) {
                        LabeledPoint firstPoint = (LabeledPoint) nearest;
                        float firstX = firstPoint.x;
                        // The tap packs x into the high 32 bits and y into the low 32 bits as
                        // float bits; for example, packed 0x3F800000_40000000 decodes to x 1.0 and
                        // y 2.0.
                        long packed = tapCoordinate.packedValue;
                        int xBits = (int) (packed >> 32);
                        float dx = firstX - Float.intBitsToFloat(xBits);
                        float firstY = firstPoint.y;
                        int yBits = (int) (packed & 0xffffffffL);
                        float minDistance = (float) Math.hypot(dx, firstY - Float.intBitsToFloat(yBits));
                        do {
                            Object next = iterator.next();
                            LabeledPoint candidate = (LabeledPoint) next;
                            float currentDistance = (float) Math.hypot(candidate.x - Float.intBitsToFloat(xBits),
                                    candidate.y - Float.intBitsToFloat(yBits));
                            // Only a strictly smaller distance replaces the current best, so on a
                            // tie the earlier point in the list wins.
                            boolean closer = Float.compare(minDistance, currentDistance) > 0;
                            if (closer) {
                                nearest = next;
                                minDistance = currentDistance;
                            }
                        } while (iterator.hasNext());
                    }
                }
                LabeledPoint point = (LabeledPoint) nearest;
                // Only a point within 56 px of the tap is selected.
                boolean matched = false;
                // The winner's distance is computed again for the range check: a point at (30, 40)
                // from a tap at (0, 0) is 50 away and is selected, while one at (40, 40), about
                // 56.6 away, clears the selection.
                if (point != null) {
                    float distance = (float) Math.hypot(point.x - Float.intBitsToFloat((int) (tapCoordinate.packedValue >> 32)),
                            point.y - Float.intBitsToFloat((int) (tapCoordinate.packedValue & 0xffffffffL)));
                    matched = distance < 56.0f;
                }
                // An empty list also ends here with the selection set to null.
                if (matched) {
                    closestPoint.setValue(point.id);
                } else {
                    closestPoint.setValue(null);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
