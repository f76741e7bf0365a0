// Stand-in for Jetpack Compose's runtime: states, composition locals, composable lambdas, effects and the
// composition that recomposes the whole content on the main looper when a state is written.
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** One content shown in target (a ViewGroup or a NodeParent) by one composer. */
class Composition(private val context: Context, private val target: Any, private val content: Function2<Any?, Any?, Any?>) {
    @JvmField val composer = UiComposerImpl(context)

    fun compose() = composer.compose(target) { content.invoke(composer, 0) }

    /** Recomposed on every state write until disposed; those of another application (an earlier run) are dropped. */
    fun keepLive(): Composition {
        live.removeAll { it.context.applicationContext !== context.applicationContext }
        live.add(this)
        return this
    }

    fun dispose() { live.remove(this); composer.dispose() }

    companion object {
        private val live = CopyOnWriteArrayList<Composition>()
        private val pass = Runnable { for (c in live) c.compose() }

        /** Writes from any thread; a pass already waiting takes this write too. */
        @JvmStatic fun invalidate() {
            if (live.isEmpty()) return
            val main = Handler(Looper.getMainLooper())
            main.removeCallbacks(pass)
            main.post(pass)
        }
    }
}

// Functions, not a property: the app's Kotlin calls getValue()/setValue() too.
interface ValueState { fun getValue(): Any? }
interface ReadableState : ValueState
interface MutableValueState : ValueState { fun setValue(value: Any?) }
interface MutableState : MutableValueState
interface MutableValue : MutableValueState
interface ObservableValue : MutableValueState
interface ValueHolder : MutableValueState

/** The state object behind every state name; a write of another value recomposes. */
open class ReadableStateImpl(initial: Any?) : ReadableState, MutableState, MutableValue, ObservableValue, ValueHolder {
    @Volatile private var current = initial
    override fun getValue() = current
    override fun setValue(value: Any?) {
        if (current == value) return
        current = value
        SnapshotState.written()
    }
}

class FloatState(value: Float) : ReadableStateImpl(value) {
    var floatValue: Float
        get() = getValue() as Float
        set(v) = setValue(v)
}

class IntState(value: Int) : ReadableStateImpl(value) {
    var intValue: Int
        get() = getValue() as Int
        set(v) = setValue(v)
}

object StateFactory {
    @JvmStatic fun create(value: Any?) = ReadableStateImpl(value)
    @JvmStatic fun mutableStateOf(value: Any?) = ReadableStateImpl(value)
}

object SnapshotKt {
    @JvmStatic fun mutableStateOf(value: Any?) = ReadableStateImpl(value)
}

class GlobalSnapshot { @JvmField var modified: MutableSet<Any>? = null }

/** What snapshot readers wait on: every state write bumps the version. States apply at once, so the global
 *  snapshot never holds modifications to advance. */
object SnapshotState {
    @JvmField val lock = Any()
    @JvmField val version = MutableStateFlow(0L)
    @JvmField val globalSnapshot = GlobalSnapshot()

    /**
     * Empty, unlike Compose, where this applies pending global writes and notifies apply
     * observers.
     */
    @JvmStatic fun advanceGlobalSnapshot() {}

    fun written() {
        version.value++
        Composition.invalidate()
    }
}

open class LocalKey @JvmOverloads constructor(private val default: (() -> Any?)? = null) {
    open fun defaultValue(composer: ComposerImpl): Any? =
        (default ?: throw IllegalStateException("CompositionLocal not provided")).invoke()
}

open class LocalMap(@JvmField val values: Map<LocalKey, Any?>)
class LocalsMap(values: Map<LocalKey, Any?>) : LocalMap(values)

/** The host's context unless a screen provides another. */
object LocalContext : LocalKey() {
    /**
     * With no provider this returns the host's context, unlike Compose, whose LocalContext throws
     * when nothing provides it.
     */
    override fun defaultValue(composer: ComposerImpl): Any? = composer.context
}
object ContextLocal { @JvmField val current: LocalKey = LocalContext }

// The app's theme locals: the app screens provide them (ThemeColors, the accent Color, the ColorPalette).
object ThemeLocal { @JvmField val current = LocalKey() }
object ThemeLocals { @JvmField val LocalThemeColors: LocalKey = ThemeLocal.current }
object AccentLocals { @JvmField val LocalAccent = LocalKey() }
object DimensionLocal { @JvmField val current = LocalKey() }

/** A composable lambda: its body runs in a group of its key; block takes (composer, changed) or (scope, composer, changed). */
class ComposableContent(@JvmField var block: Any, @JvmField val tracked: Boolean, @JvmField val key: Int) :
    Function2<Any?, Any?, Any?>, Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? {
        (composer as ComposerImpl).startReplaceGroup(key)
        val r = (block as Function2<Any?, Any?, Any?>).invoke(composer, changed)
        composer.endGroup(false)
        return r
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        (composer as ComposerImpl).startReplaceGroup(key)
        val r = (block as Function3<Any?, Any?, Any?, Any?>).invoke(scope, composer, changed)
        composer.endGroup(false)
        return r
    }
}

object ComposableLambdas {
    @JvmStatic fun rememberLambda(key: Int, block: Any, composer: Composer): ComposableContent {
        val c = composer as ComposerImpl
        val kept = c.rememberedValue() as? ComposableContent
        if (kept != null) { kept.block = block; return kept }
        return ComposableContent(block, true, key).also { c.updateRememberedValue(it) }
    }
}

/** A coroutine scope on the main thread, cancelled when its slot is forgotten. */
class ComposeCoroutineScope : TaskScope, Scope, RememberObserver {
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.Main
    override fun onForgotten() = cancel()
}

/** Compose's DisposableEffectResult. */
interface DisposableEffectResult { fun dispose() }

/** Compose's DisposableEffectScope: onDispose builds the result. */
class DisposableScope {
    fun onDispose(block: () -> Unit) = object : DisposableEffectResult { override fun dispose() = block() }
}

private class EffectHandle(val scope: ComposeCoroutineScope?, val result: DisposableEffectResult?) : RememberObserver {
    override fun onForgotten() { scope?.cancel(); result?.dispose() }
}

/** The body of a suspend lambda (scope, continuation) as the app's lambda classes are. */
@Suppress("UNCHECKED_CAST")
private fun launchBody(scope: CoroutineScope, receiver: Any?, body: Any) =
    scope.launch { (body as suspend (Any?) -> Any?).invoke(receiver) }

object EffectsKt {
    /**
     * A new, unremembered scope on each call that the composition never cancels, unlike Compose,
     * which keeps one per call site and cancels it on leaving.
     */
    @JvmStatic fun rememberCoroutineScope(composer: Composer): CoroutineScope = ComposeCoroutineScope()

    /** Runs block(scope) in a coroutine while key stays equal; a new key cancels it and starts again. */
    @JvmStatic fun LaunchedEffect(key: Any?, block: Any, composer: Composer) {
        val c = composer as ComposerImpl
        c.startReplaceGroup(1036442245)
        if (c.changed(key) or (c.rememberedValue() === EmptyMarker.EMPTY)) {
            val scope = ComposeCoroutineScope()
            launchBody(scope, scope, block)
            c.updateRememberedValue(EffectHandle(scope, null))
        }
        c.endGroup(false)
    }

    /** effect(DisposableScope) runs when key is new; its result is disposed when key changes or the group leaves. */
    @JvmStatic fun DisposableEffect(key: Any?, effect: Function1<Any?, Any?>, composer: Composer) {
        val c = composer as ComposerImpl
        c.startReplaceGroup(-1371986847)
        if (c.changed(key) or (c.rememberedValue() === EmptyMarker.EMPTY))
            // The effect runs while composing, not after the composition is applied as in Compose.
            c.updateRememberedValue(EffectHandle(null, effect.invoke(DisposableScope()) as DisposableEffectResult))
        c.endGroup(false)
    }

    /** A state set by producer (a suspend lambda over a ProduceScope), restarted when key changes. */
    @JvmStatic fun produceState(initial: Any?, key: Any?, producer: Any, composer: Composer): ReadableStateImpl {
        val c = composer as ComposerImpl
        c.startReplaceGroup(10454275)
        var state = c.rememberedValue()
        if (state === EmptyMarker.EMPTY) { state = ReadableStateImpl(initial); c.updateRememberedValue(state) }
        if (c.changed(key) or (c.rememberedValue() === EmptyMarker.EMPTY)) {
            val scope = ComposeCoroutineScope()
            launchBody(scope, ProduceScopeImpl(state as ReadableStateImpl, scope.coroutineContext), producer)
            c.updateRememberedValue(EffectHandle(scope, null))
        }
        c.endGroup(false)
        return state as ReadableStateImpl
    }

    /** The values block reads, again after every state write that changes them. */
    @JvmStatic fun snapshotFlow(block: () -> Any?): Flow<Any?> = flow {
        while (true) {
            val seen = SnapshotState.version.value
            emit(block())
            SnapshotState.version.first { it != seen }
        }
    }.distinctUntilChanged()
}

/** Compose's ProduceStateScope: a coroutine scope that sets the produced state. */
interface ProduceScope : MutableValueState, CoroutineScope

class ProduceScopeImpl(private val state: ReadableStateImpl, override val coroutineContext: CoroutineContext) : ProduceScope {
    override fun getValue() = state.getValue()
    override fun setValue(value: Any?) = state.setValue(value)
}

object ResourcesKt {
    /** The flow's latest value, initial until it emits; collected on the main thread while in the composition. */
    @JvmStatic fun collectAsState(flow: Flow<*>, initial: Any?, composer: Composer, changed: Int, defaults: Int): ReadableStateImpl {
        val body: suspend (ProduceScope) -> Unit = { scope -> flow.collect { scope.setValue(it) } }
        return EffectsKt.produceState(initial, flow, body, composer)
    }
}

/** The persistent list's builder (Compose runtime's copy of kotlinx.collections.immutable). */
interface ListBuilder {
    fun addAll(elements: Collection<*>): Boolean
    fun build(): ImmutableList
}

/** A read-only view of source[from until to]. */
class SubList(private val source: List<Any?>, private val from: Int, private val to: Int) : AbstractList<Any?>() {
    override val size get() = to - from
    override fun get(index: Int): Any? = source[from + index]
}
