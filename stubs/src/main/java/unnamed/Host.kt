// Stand-in for androidx activity / activity-compose / lifecycle / lifecycle-viewmodel: the ComponentActivity the
// activities extend (lifecycle events, view model store), setContent, ViewModel with its scope and ViewModelLazy.
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.reflect.KClass

enum class LifecycleEvent { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY }

interface LifecycleObserver
/** androidx LifecycleEventObserver, as the app's observers implement it (no members of their own). */
interface LifecycleListener : LifecycleObserver
interface LifecycleEventObserver : LifecycleObserver { fun onStateChanged(owner: LifecycleOwner, event: LifecycleEvent) }
/** androidx.lifecycle Observer (LiveData's). */
interface Observer { fun onChanged(value: Any?) }

interface LifecycleOwner { fun getLifecycle(): Lifecycle }

/** A lifecycle registry: observers hear each event its owner reports. */
class Lifecycle(private val owner: LifecycleOwner) {
    private val observers = ArrayList<LifecycleObserver>()
    @JvmField var last: LifecycleEvent? = null

    /**
     * Unlike androidx, an observer added late hears no replay of events already handled. It hears
     * only the events that come after it is added.
     */
    fun addObserver(observer: LifecycleObserver) { observers.add(observer) }
    fun removeObserver(observer: LifecycleObserver) { observers.remove(observer) }
    fun handle(event: LifecycleEvent) {
        last = event
        // Only LifecycleEventObserver instances hear events here, whereas androidx also drives
        // DefaultLifecycleObserver.
        for (o in observers.toList()) (o as? LifecycleEventObserver)?.onStateChanged(owner, event)
    }
}

/** Reports a service's events on the main thread, as its callbacks may come from others. */
class ServiceLifecycleDispatcher(owner: LifecycleOwner) {
    @JvmField val lifecycle = Lifecycle(owner)
    private val handler = Handler(Looper.getMainLooper())
    fun onEvent(event: LifecycleEvent) { handler.post { lifecycle.handle(event) } }
}

open class ViewModel {
    val viewModelScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) }
    protected open fun onCleared() {}
    fun clear() { viewModelScope.cancel(); onCleared() }
}

class ViewModelStore {
    @JvmField val map = HashMap<String, ViewModel>()
    fun clear() { map.values.forEach { it.clear() }; map.clear() }
}

/** ViewModelProvider.Factory: the default makes a view model from its (Application) or no-argument constructor. */
open class ViewModelFactory(private val application: Application) {
    open fun create(type: Class<*>): ViewModel =
        (type.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Application::class.java)) }?.newInstance(application)
            ?: type.getConstructor().newInstance()) as ViewModel
}

/** ViewModelLazy: the store's view model of that class, made by the factory on first access. */
class ViewModelHolder(private val type: KClass<*>, private val store: Function0<*>, private val factory: Function0<*>,
                      private val extras: Function0<*>) : Lazy<ViewModel> {
    private var cached: ViewModel? = null
    override val value: ViewModel
        get() = cached ?: (store.invoke() as ViewModelStore).map.getOrPut(type.java.name) {
            (factory.invoke() as ViewModelFactory).create(type.java)
        }.also { cached = it }
    override fun isInitialized() = cached != null
}

/** ComponentActivity: lifecycle events, the view model store (d), the default factory (e) and creation extras (c). */
open class BaseActivity : Activity(), LifecycleOwner {
    private val registry = Lifecycle(this)
    /**
     * A new store is made with each activity, so view models do not outlive a configuration change
     * here. Androidx instead hands the store to the new instance.
     */
    private val store = ViewModelStore()
    @JvmField var composition: Composition? = null

    override fun getLifecycle() = registry
    /** Results of the launchers of Inputs.rememberLauncher, by request code. */
    @JvmField val resultHooks = HashMap<Int, (Int, android.content.Intent?) -> Unit>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        resultHooks.remove(requestCode)?.invoke(resultCode, data) ?: super.onActivityResult(requestCode, resultCode, data)
    }
    /** RequestMultiplePermissions: the callback gets each permission's grant, as a map. */
    private val permissionHooks = HashMap<Int, Function1<Any?, Any?>>()
    fun requestPermissions(permissions: Array<String>, callback: Function1<Any?, Any?>) {
        val code = 0x100 + permissionHooks.size
        permissionHooks[code] = callback
        requestPermissions(permissions, code)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionHooks.remove(requestCode)?.invoke(permissions.indices.associate { permissions[it] to (grantResults[it] == android.content.pm.PackageManager.PERMISSION_GRANTED) })
    }
    fun getViewModelStore(): ViewModelStore = store
    fun getDefaultViewModelProviderFactory(): ViewModelFactory = ViewModelFactory(application)
    fun getDefaultViewModelCreationExtras(): BaseSpec = DefaultSpec.INSTANCE

    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); registry.handle(LifecycleEvent.ON_CREATE) }
    override fun onStart() { super.onStart(); registry.handle(LifecycleEvent.ON_START) }
    override fun onResume() { super.onResume(); registry.handle(LifecycleEvent.ON_RESUME) }
    override fun onPause() { registry.handle(LifecycleEvent.ON_PAUSE); super.onPause() }
    override fun onStop() { registry.handle(LifecycleEvent.ON_STOP); super.onStop() }
    override fun onDestroy() {
        registry.handle(LifecycleEvent.ON_DESTROY)
        composition?.dispose()
        if (!isChangingConfigurations) store.clear()
        super.onDestroy()
    }
}

object ContentSetter {
    /** Shows content in the activity and composes it again whenever a state is written. */
    @JvmStatic fun setContent(activity: BaseActivity, content: Function2<Any?, Any?, Any?>) {
        val root = FrameLayout(activity)
        activity.setContentView(root)
        activity.composition?.dispose()
        activity.composition = Composition(activity, root, content).keepLive().also { it.compose() }
    }
}
