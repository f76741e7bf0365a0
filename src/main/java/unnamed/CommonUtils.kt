/*
 * Gathers unrelated helpers in one class whose kind value changes only what toString returns:
 * window bounds and metrics, centered arrangement, a proto-backed preferences serializer, service
 * binding, last-location lookup, Compose drawable rendering, and astronomy and weather formatting
 * in the companion. computeWindowMetrics unwraps a context, picks a BoundsHelper by SDK level
 * (this class itself on SDK 28) and pairs its bounds with the density helper's value. readFrom and
 * writeTo are opposite paths between a PreferenceMap proto and Preferences, with one Value per
 * key. The companion's moon functions all turn epoch milliseconds into EpochTime through
 * toJulianDate before calling EclipseMath, and localize chooses French or English for the phase
 * and eclipse names.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.inputmethodservice.InputMethodService
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.util.Log
import android.view.DisplayCutout
import android.view.WindowManager
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.NoSuchElementException
import java.util.concurrent.Executor
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One class serves every listed interface; kind is stored for toString, and the no-argument
 * constructor uses 4.
 */
class CommonUtils(@kotlin.jvm.JvmField val kind: Int) :
    BoundsHelper,
    zy,
    DensityCompatHelper,
    py0,
    Cancellable,
    BoundaryFunction,
    SnapshotMutationPolicy,
    HorizontalArrangement,
    g82,
    VerticalArrangement,
    WindowMetricsCalculatorCompat,
    MessageInfoFactory,
    Serializer {

    constructor() : this(4)

    /**
     * Returns zero spacing, so the arrange overloads place items with no gap of their own.
     */
    override fun spacing(): Float {
        return 0.0f
    }

    override fun b() {
    }

    /**
     * Uses Kotlin ==, so two nulls are equivalent and non-null values are compared with equals.
     */
    override fun equivalent(first: Any?, second: Any?): Boolean {
        return first == second
    }

    override fun cancel() {
    }

    /**
     * Delegates straight to the target's clear; no state of this instance is involved.
     */
    override fun d(target: Clearable) {
        target.clear()
    }

    /**
     * Reads the hidden windowConfiguration field of the activity's Configuration by reflection. In
     * multi-window mode it takes getBounds, otherwise getAppBounds, then widens the result over a
     * navigation bar or display cutout when the activity is full screen. This is the helper that
     * computeWindowMetrics uses on SDK 28 through boundsHelperApi28.
     */
    override fun currentWindowBounds(activity: Activity): Rect {
        val rect = Rect()
        val configuration = activity.resources.configuration
        var cutout: DisplayCutout? = null
        try {
            val declaredField = Configuration::class.java.getDeclaredField("windowConfiguration")
            declaredField.isAccessible = true
            val result = declaredField.get(configuration)
            if (activity.isInMultiWindowMode) {
                rect.set(result.javaClass.getDeclaredMethod("getBounds").invoke(result) as Rect)
            } else {
                rect.set(result.javaClass.getDeclaredMethod("getAppBounds").invoke(result) as Rect)
            }
        } catch (e: Exception) {
            // Only reflection failures fall back to the default display's rect size, after a
            // warning; any other exception propagates unchanged.
            if (e is NoSuchFieldException || e is NoSuchMethodException || e is IllegalAccessException || e is InvocationTargetException) {
                Log.w(BoundsHelper.TAG, e)
                activity.windowManager.defaultDisplay.getRectSize(rect)
            } else {
                throw e
            }
        }

        val defaultDisplay = activity.windowManager.defaultDisplay

        val point = Point()
        // The real size includes system decorations, so comparing it with rect shows whether an
        // edge stops short of the display.
        defaultDisplay.getRealSize(point)
        if (!activity.isInMultiWindowMode) {
            // Extend the bounds over the navigation bar when it sits on an edge of the display.
            val resources = activity.resources
            // An identifier of 0 means the framework has no such dimension, and the inset is then
            // taken as 0.
            val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val dimensionPixelSize = if (identifier > 0) {
                resources.getDimensionPixelSize(identifier)
            } else {
                0
            }

            val bottom = rect.bottom + dimensionPixelSize
            // Example: rect.bottom 2280, bar height 120 and real height 2400 give 2400, so the bar
            // is at the bottom and the rect grows down over it. Only one edge is changed, checked
            // in the order bottom, right, left.
            if (bottom == point.y) {
                rect.bottom = bottom
            } else {
                val right = rect.right + dimensionPixelSize
                if (right == point.x) {
                    rect.right = right
                } else if (rect.left == dimensionPixelSize) {
                    rect.left = 0
                }
            }
        }

        // When the rect already covers the whole real size, or in multi-window mode, the cutout
        // step is skipped.
        if ((rect.width() >= point.x && rect.height() >= point.y) || activity.isInMultiWindowMode) {
            return rect
        }

        try {
            // Builds an empty DisplayInfo, has the display fill it through its hidden
            // getDisplayInfo, then reads its displayCutout field; a value that is not a
            // DisplayCutout leaves cutout null.
            val cls = Class.forName("android.view.DisplayInfo")
            val constructor = cls.getConstructor()
            constructor.isAccessible = true
            var obj = constructor.newInstance()

            val declaredMethod = defaultDisplay.javaClass.getDeclaredMethod(
                "getDisplayInfo",
                obj.javaClass,
            )

            declaredMethod.isAccessible = true
            declaredMethod.invoke(defaultDisplay, obj)
            val declaredField2 = obj.javaClass.getDeclaredField("displayCutout")
            declaredField2.isAccessible = true
            obj = declaredField2.get(obj)
            if (obj is DisplayCutout) {
                cutout = obj
            }
        } catch (e2: Exception) {
            // As above, only reflection and instantiation failures are logged and swallowed;
            // others are rethrown.
            if (e2 is ClassNotFoundException ||
                e2 is NoSuchMethodException ||
                e2 is NoSuchFieldException ||
                e2 is IllegalAccessException ||
                e2 is InvocationTargetException ||
                e2 is InstantiationException
            ) {
                Log.w(BoundsHelper.TAG, e2)
            } else {
                throw e2
            }
        }

        // Each edge that falls short of the display by exactly its safe inset is extended to the
        // display edge. Example: top 80 with safeInsetTop 80 becomes 0; right 1000 on a 1080-wide
        // display with safeInsetRight 80 becomes 1080.
        if (cutout != null) {
            if (rect.left == cutout.safeInsetLeft) {
                rect.left = 0
            }

            if (point.x - rect.right == cutout.safeInsetRight) {
                rect.right += cutout.safeInsetRight
            }

            if (rect.top == cutout.safeInsetTop) {
                rect.top = 0
            }

            if (point.y - rect.bottom == cutout.safeInsetBottom) {
                rect.bottom += cutout.safeInsetBottom
            }
        }
        return rect
    }

    override fun density(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    /**
     * Centers the items in totalSize; the last argument to placeCenter is true for every direction
     * other than Ltr and false for Ltr.
     */
    override fun arrange(
        scope: ScreenDensity,
        totalSize: Int,
        sizes: IntArray,
        direction: Direction,
        positions: IntArray,
    ) {
        if (direction == Direction.Ltr) {
            Arrangement.placeCenter(totalSize, sizes, positions, false)
        } else {
            Arrangement.placeCenter(totalSize, sizes, positions, true)
        }
    }

    /**
     * Each call returns a new MutablePreferences, so callers never share one default object.
     */
    override fun getDefaultValue(): Any {
        return MutablePreferences(true)
    }

    /**
     * Only LiteMessage subclasses are supported. Each null after a Preconditions call is reached only if
     * that call returns.
     */
    override fun messageInfoFor(messageClass: Class<*>): MessageInfo? {
        return if (LiteMessage::class.java.isAssignableFrom(messageClass)) {
            try {
                // Gets the default instance of the LiteMessage subclass and casts the result of
                // its dynamicMethod call to MessageInfo; any exception is handed to
                // Preconditions.runtimeFailure with the class name.
                LiteMessage.getDefaultInstance(messageClass.asSubclass(LiteMessage::class.java)).dynamicMethod(3) as MessageInfo
            } catch (e: Exception) {
                Preconditions.runtimeFailure(
                    "Unable to get message info for " + messageClass.name,
                    e,
                )
                null
            }
        } else {
            Preconditions.illegalArgument("Unsupported message type: " + messageClass.name)
            null
        }
    }

    /**
     * This overload has no direction, so the last argument to placeCenter is always false.
     */
    override fun arrange(scope: ScreenDensity, totalSize: Int, sizes: IntArray, positions: IntArray) {
        Arrangement.placeCenter(totalSize, sizes, positions, false)
    }

    /**
     * Finds a UI context, then measures either the activity's window or the whole real display.
     */
    override fun computeWindowMetrics(context: Context, densityHelper: DensityCompatHelper): WindowMetrics? {
        // Unwrap to the nearest Activity or InputMethodService; otherwise fall back to the given context.
        var uiContext = context
        while (true) {
            if (uiContext !is ContextWrapper) {
                // The chain ended at a context that is not a wrapper, so the search falls back to
                // the original context. Example: an Application passed in steps to its base
                // context, which is not a wrapper, so uiContext becomes the Application again and
                // passes the check further down.
                uiContext = context
                break
            }
            if (uiContext is Activity || uiContext is InputMethodService) {
                break
            }
            // A wrapper with no base context ends the search at that wrapper.
            if (uiContext.baseContext == null) {
                break
            }
            uiContext = uiContext.baseContext
        }

        if (uiContext is Activity) {
            val sdk = Build.VERSION.SDK_INT
            // Chooses the bounds helper from the newest level that applies: 30 and above, 29, 28,
            // then every older level.
            val boundsHelper: BoundsHelper = if (sdk >= 30) {
                BoundsHelperApi30Impl
            } else if (sdk >= 29) {
                BoundsHelperApi29Impl
            } else if (sdk >= 28) {
                boundsHelperApi28
            } else {
                BoundsHelperApi16Impl
            }
            val bounds = WindowBounds(boundsHelper.currentWindowBounds(uiContext))
            return WindowMetrics(bounds, densityHelper.density(uiContext))
        }

        // Only an InputMethodService or an Application may reach the display-size path; any other
        // context goes to Preconditions.illegalArgument.
        if (uiContext !is InputMethodService && uiContext !is Application) {
            Preconditions.illegalArgument("Must provide a UiContext or Application Context")
            return null
        }

        // Uses the original context, not uiContext, for both the WindowManager and the density.
        // The bounds are the full real display starting at 0,0.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getRealSize(point)
        return WindowMetrics(
            Rect(0, 0, point.x, point.y),
            densityHelper.density(context),
        )
    }

    /**
     * Always reports false, whatever the two arguments are.
     */
    override fun k(first: Any?, second: Any?): Boolean {
        return false
    }

    override fun getBoundary(source: SelectableInfo, index: Int): Long {
        // Casts the stored layout result to TextLayoutResult, which fails for any other type, and
        // returns its word boundary around index.
        return (source.textLayoutResult as TextLayoutResult).getWordBoundary(index)
    }

    fun renderDrawable(drawable: Drawable, composer: Composer, i: Int) {
        val composerImpl = composer as ComposerImpl
        // Writes the drawable as an icon-sized box whose draw action is remembered across
        // recompositions; start and end of the restart group must stay paired.
        composerImpl.startRestartGroup(257732500)
        // The dirty flags get 4 when composerImpl.changed reports the drawable as changed and 2
        // otherwise, combined with the caller's i.
        val dirty = (if (composerImpl.changed(drawable)) 4 else 2) or i
        // Example with i = 0: a changed drawable gives dirty 4, so dirty and 3 is 0 and the body
        // runs; an unchanged one gives dirty 2, the test sees 2 and a 0 low bit, and the group is
        // skipped.
        if (composerImpl.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
            val modifier = Sizing.size(ModifierCompanion, IconDefaults.size)
            val changed = composerImpl.changed(drawable)
            var remembered = composerImpl.rememberedValue()
            // The draw action is rebuilt when the drawable changed or the slot holds Composer.Empty;
            // otherwise the stored one is reused.
            if (changed || remembered === ComposerEmpty.Empty) {
                remembered = DrawableDrawAction(drawable, 28)
                composerImpl.updateRememberedValue(remembered)
            }
            // The remembered value is cast to a one-argument function before it becomes the draw
            // action of the sized modifier.
            BoxLayout.box(UiUtils.withDrawAction(modifier, remembered as Function1<Any?, Any?>), composerImpl, 0)
        } else {
            composerImpl.skipToGroupEnd()
        }

        // endRestartGroup returns null when no restart scope is needed, and then nothing is
        // stored.
        val restartScope = composerImpl.endRestartGroup()
        if (restartScope != null) {
            // The update is built from this instance, i and the drawable, so a later restart can
            // rerun with the same inputs.
            restartScope.update = DrawableRecompose(this, i, 27, drawable)
        }
    }

    /**
     * Returns the newest recent cached fix, or otherwise the first fresh fix from an active
     * provider. Null when no permission is granted, no provider answers, or every request times
     * out.
     */
    suspend fun fetchLastLocation(context: Context): Location? {
        // Returns null unless at least one of coarse or fine location is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        // The double bang throws if the system returns no LocationManager.
        val locationManager = context.getSystemService(LocationManager::class.java)!!
        // A provider whose isProviderEnabled throws is treated as disabled, so it is left out of
        // both steps below.
        val enabledProviders = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER).filter { provider ->
            runCatching { locationManager.isProviderEnabled(provider) }.getOrDefault(false)
        }

        // Prefer the newest cached fix from the last 30 minutes.
        val recentLocation = enabledProviders
            .mapNotNull { provider ->
                runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull()
            }
            .filter { System.currentTimeMillis() - it.time < 1800000L }
            .maxByOrNull { it.time }
        if (recentLocation != null) {
            return recentLocation
        }

        // Otherwise ask each active provider in turn, with a timeout per request.
        for (provider in enabledProviders.filter { it != LocationManager.PASSIVE_PROVIDER }) {
            // withTimeoutOrNull gives null after 12000 ms, and the loop then goes on to the next
            // provider.
            val location = withTimeoutOrNull(12000L, SuspendStateMachine(locationManager, provider, context, null, 12) as suspend CoroutineScope.() -> Any?) as Location?
            if (location != null) {
                return location
            }
        }
        return null
    }

    override fun isSupported(messageClass: Class<*>): Boolean {
        return LiteMessage::class.java.isAssignableFrom(messageClass)
    }

    /**
     * Rebuilds Preferences from the proto map and throws CorruptionException for a value with no
     * usable case.
     */
    override fun readFrom(stream: InputStream, continuation: Continuation): Any? {
        val preferenceMap: PreferenceMap
        try {
            // The stream must be a FileInputStream; any other InputStream fails the cast. Parse
            // errors of type InvalidProtocolBufferException are rethrown as CorruptionException.
            preferenceMap = PreferenceMap.parseFrom(stream as FileInputStream)
        } catch (e: InvalidProtocolBufferException) {
            throw CorruptionException(
                "Unable to parse preferences proto.",
                e,
            )
        }

        val mutablePreferences = MutablePreferences(false)
        // The map must not be frozen before setUnchecked writes entries into it.
        mutablePreferences.checkNotFrozen()

        for (entry in preferenceMap.getPreferencesMap().entries) {
            val key = entry.key as String
            val value = entry.value as Value
            val valueCase = value.getValueCase()
            // A case of 0 is handled before the branch lookup, which then picks the setter for
            // each type. An entry that matches no branch ends the whole read with null through
            // Failures.noMatchingBranch.
            when (if (valueCase == 0) -1 else ValueCaseMapping.branch[ValueCase.ordinal(valueCase)]) {
                -1 -> throw CorruptionException("Value case is null.", null)
                1 -> mutablePreferences.setUnchecked(PreferencesKey(key), value.getBoolean())
                2 -> mutablePreferences.setUnchecked(PreferencesKey(key), value.getFloat())
                3 -> mutablePreferences.setUnchecked(PreferencesKey(key), value.getDouble())
                4 -> mutablePreferences.setUnchecked(PreferencesKey(key), value.getInteger())
                5 -> mutablePreferences.setUnchecked(PreferencesKey(key), value.getLong())
                6 -> mutablePreferences.setUnchecked(PreferencesKey(key), value.getString())
                7 -> mutablePreferences.setUnchecked(
                    PreferencesKey(key),
                    value.getStringSet().getStringsList().toSet(),
                )

                8 -> {
                    val byteString = value.getBytes()
                    val size = byteString.size()
                    val bytes: ByteArray
                    // An empty byte string reuses the shared Internal.EMPTY_BYTE_ARRAY instead of
                    // allocating a zero-length one.
                    if (size == 0) {
                        bytes = Internal.EMPTY_BYTE_ARRAY
                    } else {
                        bytes = ByteArray(size)
                        // A non-empty value gets a fresh array of exactly size bytes, filled from
                        // the byte string.
                        byteString.copyTo(size, bytes)
                    }
                    mutablePreferences.setUnchecked(PreferencesKey(key), bytes)
                }

                9 -> throw CorruptionException("Value not set.", null)
                else -> {
                    Failures.noMatchingBranch()
                    return null
                }
            }
        }

        // Converts to Preferences only after every entry has been read, so one bad entry leaves no
        // partial result.
        return mutablePreferences.toPreferences()
    }

    override fun toString(): String {
        // Example: variantTwenty, built with kind 20, prints StructuralEqualityPolicy; kinds other
        // than 20 and 29 use the default Object form.
        return when (kind) {
            20 -> "StructuralEqualityPolicy"
            29 -> "Arrangement#Center"
            else -> super.toString()
        }
    }

    /**
     * Each supported type goes into its own Value setter. A Set is written as strings. A null value
     * fails at value!! before the unsupported-type message is built.
     */
    override fun writeTo(o: Any?, stream: OutputStream, continuation: Continuation): Any? {
        // The cast requires a Preferences instance. Each key is written under its name, so two
        // keys with the same name leave only the later value in the map.
        val map = (o as Preferences).asMap()
        val mapBuilder = PreferenceMap.newBuilder()
        for (entry in map.entries) {
            val key = entry.key as PreferencesKey
            val value = entry.value
            val name = key.name
            val protoValue: Value
            if (value is Boolean) {
                val valueBuilder = Value.newBuilder()
                // copyOnWrite runs before the builder's instance is changed, on every branch, so
                // the builder never writes into a shared instance.
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setBoolean(value)
                protoValue = valueBuilder.build() as Value
            } else if (value is Float) {
                val valueBuilder = Value.newBuilder()
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setFloat(value)
                protoValue = valueBuilder.build() as Value
            } else if (value is Double) {
                val valueBuilder = Value.newBuilder()
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setDouble(value)
                protoValue = valueBuilder.build() as Value
            } else if (value is Int) {
                val valueBuilder = Value.newBuilder()
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setInteger(value)
                protoValue = valueBuilder.build() as Value
            } else if (value is Long) {
                val valueBuilder = Value.newBuilder()
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setLong(value)
                protoValue = valueBuilder.build() as Value
            } else if (value is String) {
                val valueBuilder = Value.newBuilder()
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setString(value)
                protoValue = valueBuilder.build() as Value
            } else if (value is Set<*>) {
                val valueBuilder = Value.newBuilder()
                val setBuilder = StringSet.newBuilder()
                @Suppress("UNCHECKED_CAST")
                val strings = value as Iterable<String>
                setBuilder.copyOnWrite()
                (setBuilder.instance as StringSet).addAllStrings(strings)
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setStringSet(setBuilder.build() as StringSet)
                protoValue = valueBuilder.build() as Value
            } else {
                // Byte arrays are the last supported type; any other type goes to
                // Failures.illegalState and writeTo returns null.
                if (value !is ByteArray) {
                    Failures.illegalState(
                        "PreferencesSerializer does not support type: " +
                            value!!.javaClass.name,
                    )
                    return null
                }
                val valueBuilder = Value.newBuilder()
                val bytes = value
                val byteString = ByteString.copyFrom(bytes, 0, bytes.size)
                valueBuilder.copyOnWrite()
                (valueBuilder.instance as Value).setBytes(byteString)
                protoValue = valueBuilder.build() as Value
            }

            mapBuilder.copyOnWrite()
            (mapBuilder.instance as PreferenceMap).getMutablePreferencesMap().put(name, protoValue)
        }

        val preferenceMap = mapBuilder.build() as PreferenceMap
        // The output buffer never exceeds 4096 bytes.
        var serializedSize = preferenceMap.getSerializedSize(null)
        if (serializedSize > 4096) {
            serializedSize = 4096
        }
        // The stream has to be an UncloseableOutputStream, or the cast fails.
        val output = CodedOutputStream(stream as UncloseableOutputStream, serializedSize)
        preferenceMap.writeTo(output)
        // Flushes only when bytes are still buffered in the output.
        if (output.position > 0) {
            output.flush()
        }
        return Unit
    }

    /**
     * Unbinding a connection that is not bound, or a failure inside unbindService, throws one of
     * these three types, and each is ignored so the call has no effect.
     */
    fun unbindSafely(context: Context, k: ServiceConnection) {
        try {
            context.unbindService(k)
        } catch (ignored: IllegalArgumentException) {
        } catch (ignored: IllegalStateException) {
        } catch (ignored: NoSuchElementException) {
        }
    }

    /**
     * Refuses to bind when the explicit target package is marked stopped, then binds with the
     * executor overload where it exists.
     */
    fun bindTracked(
        context: Context,
        str: String?,
        intent: Intent,
        k: ServiceConnection,
        executor: Executor?,
    ): Boolean {
        val component = intent.component
        // An intent without a component skips the stopped check entirely.
        if (component != null) {
            val packageName = component.packageName
            val stopped = try {
                val applicationInfo =
                    Wrappers.packageManager(context).context.packageManager
                        .getApplicationInfo(
                            packageName,
                            0,
                        )

                (applicationInfo.flags and ApplicationInfo.FLAG_STOPPED) != 0
            } catch (ignored: PackageManager.NameNotFoundException) {
                // A package that cannot be found counts as not stopped, so the bind is still
                // attempted.
                false
            }

            if (stopped) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.")
                return false
            }
        }

        // The executor form needs SDK 29 or above and a non-null executor; otherwise the
        // flag-based bindService is used.
        return if (Build.VERSION.SDK_INT >= 29 && executor != null) {
            BindServiceApi29.bindService(context, intent, executor, k)
        } else {
            context.bindService(intent, k, 4225)
        }
    }

    companion object {

        @kotlin.jvm.JvmField
        var sharedInstance: CommonUtils? = null

        @Volatile
        @kotlin.jvm.JvmField
        var lastInstance: CommonUtils? = null

        /**
         * Used by computeWindowMetrics on SDK 28; as an instance of this class, it runs the
         * reflective currentWindowBounds above.
         */
        @kotlin.jvm.JvmField val boundsHelperApi28: CommonUtils = CommonUtils(2)

        @kotlin.jvm.JvmField val variantThree: Failures = Failures(8)

        @kotlin.jvm.JvmField val lock: Any = Any()

        @kotlin.jvm.JvmField val variantFive: CommonUtils = CommonUtils(5)

        @kotlin.jvm.JvmField val variantSix: CommonUtils = CommonUtils(6)

        @kotlin.jvm.JvmField val variantSeven: CommonUtils = CommonUtils(7)

        @kotlin.jvm.JvmField val variantEight: CommonUtils = CommonUtils(8)

        @kotlin.jvm.JvmField val variantTen: CommonUtils = CommonUtils(10)

        @kotlin.jvm.JvmField val variantEleven: CommonUtils = CommonUtils(11)

        @kotlin.jvm.JvmField val variantTwelve: CommonUtils = CommonUtils(12)

        @kotlin.jvm.JvmField val variantThirteen: CommonUtils = CommonUtils(13)

        @kotlin.jvm.JvmField val variantFourteen: CommonUtils = CommonUtils(14)

        @kotlin.jvm.JvmField val variantFifteen: CommonUtils = CommonUtils(15)

        @kotlin.jvm.JvmField val variantSixteen: CommonUtils = CommonUtils(16)

        @kotlin.jvm.JvmField val variantSeventeen: CommonUtils = CommonUtils(17)

        @kotlin.jvm.JvmField val variantEighteen: CommonUtils = CommonUtils(18)

        @kotlin.jvm.JvmField val variantNineteen: CommonUtils = CommonUtils(19)

        @kotlin.jvm.JvmField val variantTwenty: CommonUtils = CommonUtils(20)

        @kotlin.jvm.JvmField val variantTwentyOne: CommonUtils = CommonUtils(21)

        @kotlin.jvm.JvmField val variantTwentyTwo: CommonUtils = CommonUtils(22)

        /**
         * Unlike its neighbours, this is a Preconditions instance, not a CommonUtils.
         */
        @kotlin.jvm.JvmField
        val variantTwentyThree: Preconditions = Preconditions(29)

        @kotlin.jvm.JvmField val variantTwentyFour: CommonUtils = CommonUtils(24)

        @kotlin.jvm.JvmField val variantTwentyFive: CommonUtils = CommonUtils(25)

        @kotlin.jvm.JvmStatic
        fun localize(fr: String, en: String): String {
            // Compares only the language, so French with any country code gets the fr text and
            // every other language gets the en text.
            return if (Locale.getDefault().language == "fr") fr else en
        }

        @kotlin.jvm.JvmStatic
        fun moonTimes(
            body: CelestialBody,
            startMs: Long,
            latitude: Double,
            longitude: Double,
        ): RiseTransitSet {
            // The day window is the 24 hours from startMs; rise and set found after endMs become
            // null.
            val jd = toJulianDate(startMs)
            val endMs = startMs + 86400000L
            val loc = GeoLocation(latitude, longitude)
            val rise = EclipseMath.searchRiseSet(body, loc, RiseSetDirection.Rise, jd, 1.0)?.toMillis()?.takeIf { it < endMs }
            val set = EclipseMath.searchRiseSet(body, loc, RiseSetDirection.Set, jd, 1.0)?.toMillis()?.takeIf { it < endMs }
            // Coarse scan for the highest altitude within the day, then refine it by ternary search.
            var maxAt = startMs
            // The -999 start is below any altitude, so the first sample always sets maxAt.
            var maxAlt = -999.0
            var tMs = startMs
            // Samples every 10 minutes from startMs to endMs inclusive, which is 145 altitude
            // readings.
            while (tMs <= endMs) {
                val alt = moonHorizontalCoords(body, tMs, latitude, longitude).altitude
                if (alt > maxAlt) {
                    maxAlt = alt
                    maxAt = tMs
                }
                tMs += 10 * 60_000L
            }
            // The peak is searched within 10 minutes on either side of the best sample, and that
            // window may start before startMs.
            var lo = maxAt - 10 * 60_000L
            var hi = maxAt + 10 * 60_000L
            // Each step keeps the two-thirds of the window that holds the higher altitude. 18
            // steps shrink 1200000 ms to about 812 ms, assuming a single peak within the window.
            repeat(18) {
                val l1 = lo + (hi - lo) / 3
                val h1 = hi - (hi - lo) / 3
                if (moonHorizontalCoords(body, l1, latitude, longitude).altitude <
                    moonHorizontalCoords(body, h1, latitude, longitude).altitude
                ) {
                    lo = l1
                } else {
                    hi = h1
                }
            }
            // The midpoint is kept only when it lies inside the day and the coarse peak altitude
            // is above -80 degrees.
            val transit = ((lo + hi) / 2).takeIf { it in startMs..endMs && maxAlt > -80.0 }
            return RiseTransitSet(rise, transit, set)
        }

        @kotlin.jvm.JvmStatic
        fun eclipseName(type: EclipseType, isLunar: Boolean): String {
            // Picks by ordinal. Ordinals 1 and 3 depend on isLunar, while 0 always names a lunar
            // eclipse and 2 a solar one.
            return when (type.ordinal) {
                0 -> localize("\u00c9clipse de Lune par la p\u00e9nombre", "Penumbral lunar eclipse")
                1 -> if (isLunar) localize("\u00c9clipse partielle de Lune", "Partial lunar eclipse")
                else localize("\u00c9clipse partielle de Soleil", "Partial solar eclipse")
                2 -> localize("\u00c9clipse annulaire de Soleil", "Annular solar eclipse")
                3 -> if (isLunar) localize("\u00c9clipse totale de Lune", "Total lunar eclipse")
                else localize("\u00c9clipse totale de Soleil", "Total solar eclipse")
                else -> localize("\u00c9clipse", "Eclipse")
            }
        }

        @kotlin.jvm.JvmStatic
        fun moonPhase(epochMillis: Long): MoonPhaseInfo {
            val jd = toJulianDate(epochMillis)
            val angle = EclipseMath.moonPhase(jd)
            val illumination = EclipseMath.illumination(CelestialBody.Moon, jd).phaseFraction
            // Each named quarter covers 15 degrees centered on 0, 90, 180 or 270, and the bands
            // between them cover 75 degrees. Example: an angle of 95 falls into First quarter.
            val name = when {
                angle < 7.5 || angle >= 352.5 -> localize("Nouvelle lune", "New moon")
                angle < 82.5 -> localize("Premier croissant", "Waxing crescent")
                angle < 97.5 -> localize("Premier quartier", "First quarter")
                angle < 172.5 -> localize("Gibbeuse croissante", "Waxing gibbous")
                angle < 187.5 -> localize("Pleine lune", "Full moon")
                angle < 262.5 -> localize("Gibbeuse d\u00e9croissante", "Waning gibbous")
                angle < 277.5 -> localize("Dernier quartier", "Last quarter")
                else -> localize("Dernier croissant", "Waning crescent")
            }
            // The last argument is true only for angles below 180, the same half that the waxing
            // names cover.
            return MoonPhaseInfo(angle, illumination, name, angle < 180.0)
        }

        @kotlin.jvm.JvmStatic
        fun moonHorizontalCoords(
            body: CelestialBody,
            timeMs: Long,
            latitude: Double,
            longitude: Double,
        ): SkyPosition {
            val jd = toJulianDate(timeMs)
            val loc = GeoLocation(latitude, longitude)
            // Takes the body's equatorial coordinates for this time and place, then converts them
            // to azimuth and altitude with normal refraction.
            val eq = EclipseMath.equator(body, jd, loc)
            val pos = EclipseMath.horizon(jd, loc, eq.ra, eq.dec, Refraction.Normal)
            return SkyPosition(pos.azimuth, pos.altitude)
        }

        @kotlin.jvm.JvmStatic
        fun formatPrecipitation(mm: Double, unit: PrecipitationUnit): String? {
            // Example: 3.14 at ordinal 0 gives 3.1 mm, 12.6 gives 13 mm, and 12.7 at ordinal 1
            // gives 0.50 in. The decimal separator follows the default locale.
            return when (unit.ordinal) {
                0 -> {
                    // Values under 10 mm keep one decimal in the default locale's format. Larger
                    // values are rounded to whole millimetres.
                    val v = if (mm < 10) String.format(
                        Locale.getDefault(),
                        "%.1f",
                        mm,
                    ) else mm.roundToInt().toString()
                    "$v mm"
                }

                1 -> "${String.format(Locale.getDefault(), "%.2f", mm / 25.4)} in"
                else -> {
                    Failures.noMatchingBranch()
                    null
                }
            }
        }

        @kotlin.jvm.JvmStatic
        fun toJulianDate(timestampMs: Long): EpochTime {
            // J2000.0 reference = 2000-01-01 12:00:00 UTC
            val refMs = 946728000000L // 2000-01-01T12:00:00Z in Unix ms
            // Returns fractional days from the reference, not an absolute day number. Example:
            // refMs plus 43200000 gives 0.5, and earlier times give negative values.
            val days = (timestampMs - refMs).toDouble() / 86400000.0
            return EpochTime(days)
        }

        @kotlin.jvm.JvmStatic
        fun formatTemperature(value: Double, unit: TemperatureUnit): String {
            // Example: 20 with TemperatureUnit.F becomes 68.0 and prints 68°. A value of -0.4
            // rounds to 0 and prints 0°. Any other unit leaves the value unchanged.
            val converted =
                if (unit == TemperatureUnit.F) value * 9.0 / 5.0 + 32.0 else value
            val rounded = converted.roundToInt()
            return "${if (rounded == 0) 0 else rounded}\u00b0"
        }

        @kotlin.jvm.JvmStatic
        fun formatSpeed(ms: Double, unit: SpeedUnit): String? {
            val converted =
                when (unit.ordinal) {
                    // Each ordinal multiplies the m/s value by its own factor. Example: 10 at
                    // ordinal 0 becomes 36.0 and at ordinal 3 becomes 19.43844.
                    0 -> ms * 3.6
                    1 -> ms * 2.236936
                    2 -> ms
                    3 -> ms * 1.943844
                    else -> {
                        Failures.noMatchingBranch()
                        return null
                    }
                }

            // Only SpeedUnit.MS keeps one decimal; every other unit is rounded to a whole number.
            val v =
                if (unit == SpeedUnit.MS) {
                    String.format(Locale.getDefault(), "%.1f", converted)
                } else {
                    // Example: 19.43844 rounds to 19.
                    converted.roundToInt().toString()
                }
            // Knots use a string resource, and every other unit prints its symbol after a space.
            val label = if (unit == SpeedUnit.KN) {
                Strings.format(
                    arrayOf<Any>(),
                    R.string.unit_knots,
                )
            } else {
                unit.symbol
            }
            return "$v $label"
        }
    }
}
