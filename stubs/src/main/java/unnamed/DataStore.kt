// Stand-in for DataStore Preferences (Preferences, MutablePreferences, Preferences.Key, the file-backed store with
// its data flow and updateData/edit, the preferencesDataStore delegate) and for the protobuf-lite pieces its
// PreferencesSerializer (CommonUtils.readFrom/writeTo) calls: the PreferenceMap, Value and StringSet messages of
// preferences.proto and their wire format, ByteString, the output encoder. A small working replacement.
package unnamed

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.KProperty
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// ---- Preferences ----

/** Preferences.Key: keys are equal by name. */
open class PreferencesKey(@JvmField val name: String) {
    override fun equals(other: Any?) = other is PreferencesKey && name == other.name
    override fun hashCode() = name.hashCode()
    override fun toString() = name
}
class PrefKey(name: String) : PreferencesKey(name)

abstract class Preferences {
    abstract fun asMap(): Map<PreferencesKey, Any>
    operator fun get(key: PreferencesKey): Any? = asMap()[key]
    override fun equals(other: Any?) = other is Preferences && asMap().entries.all { (k, v) -> v.sameAs(other.asMap()[k]) } && asMap().size == other.asMap().size
    override fun hashCode() = asMap().keys.hashCode()
    override fun toString() = asMap().toString()
}

private fun Any.sameAs(other: Any?) = if (this is ByteArray && other is ByteArray) this.contentEquals(other) else this == other

/** MutablePreferences: setUnchecked(key, null) removes the key; toPreferences() freezes it. */
class MutablePreferences(private val map: MutableMap<PreferencesKey, Any>, startFrozen: Boolean) : Preferences() {
    private var frozen = startFrozen

    constructor(startFrozen: Boolean) : this(LinkedHashMap(), startFrozen)

    override fun asMap(): Map<PreferencesKey, Any> = map.toMap()
    fun checkNotFrozen() = check(!frozen) { "Do mutate preferences once returned to DataStore." }
    fun setUnchecked(key: PreferencesKey, value: Any?) {
        checkNotFrozen()
        when (value) {
            null -> map.remove(key)
            is Set<*> -> map[key] = value.toSet()
            is ByteArray -> map[key] = value.copyOf()
            else -> map[key] = value
        }
    }
    /**
     * This freezes and returns this same instance, so any later setUnchecked through a kept
     * reference throws. The library's toPreferences returns a new frozen copy and leaves the
     * mutable one editable.
     */
    fun toPreferences(): Preferences = apply { frozen = true }
    fun toMutable() = MutablePreferences(LinkedHashMap(map), false)
}

// ---- DataStore ----

/** DataStore's Serializer, as CommonUtils (the PreferencesSerializer) implements it. */
interface Serializer {
    fun getDefaultValue(): Any
    fun readFrom(stream: InputStream, continuation: Continuation): Any?
    fun writeTo(o: Any?, stream: OutputStream, continuation: Continuation): Any?
}

class CorruptionException(message: String?, cause: Throwable?) : IOException(message, cause)

/** The sink handed to the serializer: closing it is left to the store. */
class UncloseableOutputStream(private val out: FileOutputStream) : OutputStream() {
    override fun write(b: Int) = out.write(b)
    override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)
    override fun close() {}
}

// The store's states.
abstract class StoreState
object UninitializedState : StoreState()
class LoadedState(@JvmField val value: Any?, @JvmField val version: Int) : StoreState()
class StaleState(@JvmField val version: Int) : StoreState()
class ReadErrorState(@JvmField val error: Throwable) : StoreState()
object FinalState : StoreState()

class InMemory {
    @JvmField val flow = MutableStateFlow<StoreState>(UninitializedState)
    fun current() = flow.value
}

/** SimpleActor: messages queue up; the loop (StepBlock 14) is started when the count leaves 0 and runs until it is back. */
class CounterBox { @JvmField val count = AtomicInteger() }
class WriteActor(@JvmField val scope: Scope, private val consume: suspend (UpdateMessage) -> Unit) {
    @JvmField val messageQueue = BufferedChannel(Channel.UNLIMITED, BufferOverflow.SUSPEND)
    @JvmField val remaining = CounterBox()

    suspend fun drain() {
        do consume(messageQueue.channel.receive() as UpdateMessage) while (remaining.count.decrementAndGet() != 0)
    }
}
/** The data flow's map from a state to its value. */
internal fun storeValue(state: Any?): Any? = when (state) {
    is LoadedState -> state.value
    is ReadErrorState -> throw state.error
    else -> error("DataStore state $state has no value")
}

class UpdateMessage(@JvmField val transform: Function2<Any?, Any?, Any?>, @JvmField val ack: DeferredValue, @JvmField val lastState: StoreState, @JvmField val callerContext: CoroutineContext)

/**
 * DataStoreImpl over one file: the first read loads it (missing file: the serializer's default); updates go one at
 * a time through the write actor, are written to a temporary file renamed over it, then published to the data flow.
 */
class StoreImpl(private val file: File, private val serializer: Serializer, @JvmField val scope: Scope) {
    @JvmField val inMemory = InMemory()
    @JvmField val writeActor = WriteActor(scope, ::handle)
    private val lock = Mutex()

    suspend fun readState(): StoreState = lock.withLock { loaded() }

    private suspend fun loaded(): LoadedState {
        (inMemory.current() as? LoadedState)?.let { return it }
        val value = withContext(Dispatchers.IO) {
            if (!file.exists()) serializer.getDefaultValue()
            else FileInputStream(file).use { s -> suspendCoroutineUninterceptedOrReturn<Any?> { serializer.readFrom(s, it) } }
        }
        return LoadedState(value, 0).also { inMemory.flow.value = it }
    }

    /** SuspendStateMachine variant 5: the start state, then each newer one, as values. */
    fun getData(): DataFlow = object : DataFlow, Flow<Any?> by LambdaFlow(SuspendStateMachine(this, null, 5), 0) {}

    /** SuspendStateMachine variant 6: the update goes to the write actor, which runs it after the ones before it. */
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? =
        withContext(EmptyCoroutineContext, suspendBlock<Any?>(SuspendStateMachine(this, transform, null, 6)))

    /** The transform runs in the caller's context on the current value; an unchanged value is not written. */
    private suspend fun handle(message: UpdateMessage) {
        message.ack.makeCompleting(try {
            lock.withLock {
                val current = loaded()
                @Suppress("UNCHECKED_CAST")
                val next = withContext(message.callerContext) { (message.transform as suspend (Any?) -> Any?)(current.value) }
                if (next != current.value) {
                    write(next)
                    inMemory.flow.value = LoadedState(next, current.version + 1)
                }
                next
            }
        } catch (e: Throwable) {
            CompletedFailure(e, false)
        })
    }

    private suspend fun write(value: Any?) = withContext(Dispatchers.IO) {
        file.parentFile?.mkdirs()
        val scratch = File(file.path + ".tmp")
        FileOutputStream(scratch).use { s ->
            suspendCoroutineUninterceptedOrReturn<Any?> { serializer.writeTo(value, UncloseableOutputStream(s), it) }
            s.fd.sync()
        }
        if (!scratch.renameTo(file)) throw IOException("Unable to rename $scratch to $file")
    }
}

// The data flow's lambdas (SuspendStateMachine variant 5): the start state is read in the store's scope (StoreBlock 2),
// later states are taken until a final one (StatePredicate) and those not newer than the start state dropped
// (StateBlock). The start (StoreBlock 0) and the end (CompletionBlock) count collectors in DataStore to watch the file
// for other processes' writes; this single-process store has nothing to watch.
class StoreBlock(@JvmField val store: StoreImpl, completion: Continuation?, @JvmField val kind: Int) : EmptySuspendLambda(completion) {
    private var label = 0
    override fun create(value: Any?, completion: Continuation): Continuation = StoreBlock(store, completion, kind)
    override fun invokeSuspend(result: Any?): Any? =
        if (kind == 2 && label++ == 0) callSuspend(this) { store.readState() } else if (kind == 2) result.also { ResultUtils.throwOnFailure(it) } else Unit
}
class StatePredicate(arity: Int, completion: Continuation?, @JvmField val kind: Int) : EmptySuspendLambda(completion) {
    private var state: Any? = null
    override fun create(value: Any?, completion: Continuation): Continuation = StatePredicate(2, completion, kind).also { it.state = value }
    override fun invokeSuspend(result: Any?): Any? = state !is FinalState
}
class StateBlock(@JvmField val start: LoadedState, completion: Continuation?, @JvmField val kind: Int) : EmptySuspendLambda(completion) {
    private var state: Any? = null
    override fun create(value: Any?, completion: Continuation): Continuation = StateBlock(start, completion, kind).also { it.state = value }
    override fun invokeSuspend(result: Any?): Any? = state.let { it is LoadedState && it.version <= start.version }
}
class CompletionBlock(@JvmField val store: StoreImpl, completion: Continuation?) : SuspendLambda(3, completion), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = CompletionBlock(store, p3 as Continuation).invokeSuspend(Unit)
    override fun invokeSuspend(result: Any?): Any? = Unit
}

/** PreferenceDataStore: edit hands a mutable copy to the transform and stores it frozen. */
class PreferenceStore(@JvmField val store: StoreImpl) {
    @Suppress("UNCHECKED_CAST")
    val data: Flow<Preferences> get() = store.getData() as Flow<Preferences>

    suspend fun edit(transform: suspend (MutablePreferences) -> Unit): Preferences =
        store.updateData { (it as MutablePreferences).toMutable().also { m -> transform(m) }.toPreferences() } as Preferences
}

/** preferencesDataStore(name): one store per file, files/datastore/<name>.preferences_pb of the app. */
class StoreDelegate(private val name: String, private val serializer: () -> Serializer) {
    private val stores = HashMap<File, PreferenceStore>()

    fun getValue(context: Context, property: KProperty<*>?): PreferenceStore = synchronized(stores) {
        val file = File(context.applicationContext.filesDir, "datastore/$name.preferences_pb")
        stores.getOrPut(file) {
            PreferenceStore(StoreImpl(file, serializer(), object : Scope { override val coroutineContext = Dispatchers.IO + SupervisorJob() }))
        }
    }
}

// ---- protobuf lite ----

/** InvalidProtocolBufferException. */
open class InvalidProtocolBufferException(message: String) : IOException(message)
class DecodeException(message: String) : InvalidProtocolBufferException(message)

/** ExtensionRegistryLite. */
class ExtensionLookup {
    companion object { @JvmField val EMPTY = ExtensionLookup() }
}

object Internal { @JvmField val EMPTY_BYTE_ARRAY = ByteArray(0) }

class ByteString(private val bytes: ByteArray) {
    fun size() = bytes.size
    fun copyTo(size: Int, target: ByteArray) = System.arraycopy(bytes, 0, target, 0, size)
    companion object { @JvmStatic fun copyFrom(bytes: ByteArray, offset: Int, length: Int) = ByteString(bytes.copyOfRange(offset, offset + length)) }
}

interface MessageInfo
class MessageSchema(@JvmField val defaultInstance: Any?, @JvmField val info: String, @JvmField val objects: Array<Any?>) : MessageInfo

/** MessageInfoFactory, as CommonUtils implements it. */
interface MessageInfoFactory {
    fun messageInfoFor(messageClass: Class<*>): MessageInfo?
    fun isSupported(messageClass: Class<*>): Boolean
}

/**
 * GeneratedMessageLite: dynamicMethod(i) as the code numbers it (1 memoized isInitialized, 3 message info,
 * 4 new mutable instance, 5 new builder, 6 default instance). The own messages below encode themselves.
 */
abstract class LiteMessage {
    abstract fun dynamicMethod(i: Int): Any?
    open fun encode(out: Wire) {}

    companion object {
        private val defaults = java.util.concurrent.ConcurrentHashMap<Class<*>, LiteMessage>()
        @JvmStatic fun registerDefaultInstance(type: Class<*>, instance: LiteMessage) { defaults[type] = instance }
        @JvmStatic fun getDefaultInstance(type: Class<out LiteMessage>): LiteMessage =
            defaults[type] ?: Class.forName(type.name, true, type.classLoader).let { defaults.getValue(type) }
    }
}

/** GeneratedMessageLite.Builder: copyOnWrite() copies the instance once it was built. */
open class LiteBuilder(private val defaultInstance: LiteMessage) {
    @JvmField var instance: LiteMessage = defaultInstance.dynamicMethod(4) as LiteMessage
    private var built = false

    fun copyOnWrite() {
        if (built) instance = (defaultInstance.dynamicMethod(4) as LiteMessage).also { Wire.copy(instance, it) }
        built = false
    }
    fun build(): LiteMessage = instance.also { built = true }
}
class MessageBuilder(defaultInstance: LiteMessage) : LiteBuilder(defaultInstance)

/** The own messages' dynamicMethod: what the builders and the factory ask for. */
private fun messageMethod(i: Int, default: LiteMessage, create: () -> LiteMessage): Any? = when (i) {
    1 -> 1.toByte()
    3 -> MessageSchema(default, "", arrayOf())
    4 -> create()
    5 -> MessageBuilder(default)
    6 -> default
    else -> throw UnsupportedOperationException()
}

/** The wire format: varints, fixed 32/64-bit and length-delimited fields. */
class Wire(private val out: ByteArrayOutputStream = ByteArrayOutputStream()) {
    fun varint(v: Long) { var x = v; while (x and 0x7fL.inv() != 0L) { out.write(((x and 0x7f) or 0x80).toInt()); x = x ushr 7 }; out.write(x.toInt()) }
    fun tag(field: Int, type: Int) = varint(((field shl 3) or type).toLong())
    fun fixed(v: Long, n: Int) = repeat(n) { out.write((v ushr (8 * it)).toInt() and 0xff) }
    fun bytes(field: Int, b: ByteArray) { tag(field, 2); varint(b.size.toLong()); out.write(b) }
    fun message(field: Int, m: LiteMessage) = bytes(field, Wire().also { m.encode(it) }.toByteArray())
    fun toByteArray(): ByteArray = out.toByteArray()

    /** Reads fields in order: field number, wire type, and the value (Long for numbers, ByteArray otherwise). */
    class Reader(private val b: ByteArray) {
        private var p = 0
        fun more() = p < b.size
        fun varint(): Long {
            var r = 0L; var s = 0
            while (true) {
                if (p >= b.size || s > 63) throw InvalidProtocolBufferException("Malformed varint.")
                val x = b[p++].toLong(); r = r or ((x and 0x7f) shl s); s += 7
                if (x and 0x80 == 0L) return r
            }
        }
        fun fixed(n: Int): Long {
            if (p + n > b.size) throw InvalidProtocolBufferException("Truncated message.")
            var r = 0L; repeat(n) { r = r or ((b[p++].toLong() and 0xff) shl (8 * it)) }; return r
        }
        fun field(): Triple<Int, Int, Any> {
            val t = varint().toInt()
            // Wire types 3 and 4 (groups) throw here. Protobuf's parser skips an unknown group
            // field instead of failing.
            val value: Any = when (t and 7) {
                0 -> varint()
                1 -> fixed(8)
                5 -> fixed(4)
                2 -> varint().toInt().let { n -> if (n < 0 || p + n > b.size) throw InvalidProtocolBufferException("Truncated message."); b.copyOfRange(p, p + n).also { p += n } }
                else -> throw InvalidProtocolBufferException("Invalid wire type.")
            }
            return Triple(t ushr 3, t and 7, value)
        }
    }

    companion object {
        fun copy(from: LiteMessage, to: LiteMessage) = decodeInto(to, Wire().also { from.encode(it) }.toByteArray())
        fun decodeInto(m: LiteMessage, b: ByteArray) = (m as Decodable).decode(Reader(b))
    }
}

interface Decodable { fun decode(r: Wire.Reader) }

/** CodedOutputStream's stream encoder: position bytes are buffered until flush() writes them. */
class CodedOutputStream(private val out: OutputStream, bufferSize: Int) {
    private val buffer = ByteArray(maxOf(bufferSize, 1))
    @JvmField var position = 0
    fun write(bytes: ByteArray) = bytes.forEach { if (position == buffer.size) flush(); buffer[position++] = it }
    fun flush() { out.write(buffer, 0, position); position = 0 }
}

/** preferences.proto StringSet: repeated string strings = 1. */
class StringSet : LiteMessage(), Decodable {
    private val strings = ArrayList<String>()
    fun addAllStrings(values: Iterable<String>) { strings.addAll(values) }
    fun getStringsList(): List<String> = strings
    override fun dynamicMethod(i: Int) = messageMethod(i, DEFAULT) { StringSet() }
    override fun encode(out: Wire) = strings.forEach { out.bytes(1, it.toByteArray()) }
    override fun decode(r: Wire.Reader) { while (r.more()) r.field().let { (f, _, v) -> if (f == 1) strings += String(v as ByteArray) } }
    companion object {
        private val DEFAULT = StringSet().also { registerDefaultInstance(StringSet::class.java, it) }
        @JvmStatic fun newBuilder() = LiteBuilder(DEFAULT)
    }
}

/**
 * preferences.proto Value, a oneof: boolean 1, float 2, integer 3, long 4, string 5, string_set 6, double 7,
 * bytes 8. getValueCase() is the case as the code reads it: the field number, 9 when none is set.
 */
class Value : LiteMessage(), Decodable {
    private var field = 0
    private var value: Any? = null
    private fun set(f: Int, v: Any) { field = f; value = v }

    fun getValueCase() = if (field == 0) 9 else field
    fun getBoolean() = value as Boolean
    fun getFloat() = value as Float
    fun getInteger() = value as Int
    fun getLong() = value as Long
    fun getString() = value as String
    fun getStringSet() = value as StringSet
    fun getDouble() = value as Double
    fun getBytes() = value as ByteString
    fun setBoolean(v: Boolean) = set(1, v)
    fun setFloat(v: Float) = set(2, v)
    fun setInteger(v: Int) = set(3, v)
    fun setLong(v: Long) = set(4, v)
    fun setString(v: String) = set(5, v)
    fun setStringSet(v: StringSet) = set(6, v)
    fun setDouble(v: Double) = set(7, v)
    fun setBytes(v: ByteString) = set(8, v)

    override fun dynamicMethod(i: Int) = messageMethod(i, DEFAULT) { Value() }
    override fun encode(out: Wire) {
        when (val v = value) {
            is Boolean -> { out.tag(1, 0); out.varint(if (v) 1 else 0) }
            is Float -> { out.tag(2, 5); out.fixed(v.toRawBits().toLong(), 4) }
            is Int -> { out.tag(3, 0); out.varint(v.toLong()) }
            is Long -> { out.tag(4, 0); out.varint(v) }
            is String -> out.bytes(5, v.toByteArray())
            is StringSet -> out.message(6, v)
            is Double -> { out.tag(7, 1); out.fixed(v.toRawBits(), 8) }
            is ByteString -> out.bytes(8, ByteArray(v.size()).also { v.copyTo(it.size, it) })
        }
    }
    override fun decode(r: Wire.Reader) {
        while (r.more()) {
            val (f, _, v) = r.field()
            when (f) {
                1 -> set(1, v as Long != 0L)
                2 -> set(2, Float.fromBits((v as Long).toInt()))
                3 -> set(3, (v as Long).toInt())
                4 -> set(4, v as Long)
                5 -> set(5, String(v as ByteArray))
                6 -> set(6, StringSet().also { Wire.decodeInto(it, v as ByteArray) })
                7 -> set(7, Double.fromBits(v as Long))
                8 -> set(8, ByteString(v as ByteArray))
            }
        }
    }
    companion object {
        private val DEFAULT = Value().also { registerDefaultInstance(Value::class.java, it) }
        @JvmStatic fun newBuilder() = LiteBuilder(DEFAULT)
    }
}

/** Value.ValueCase's ordinal and the serializer's when-mapping from ordinal to branch. */
object ValueCase { @JvmStatic fun ordinal(case: Int) = case - 1 }
object ValueCaseMapping { @JvmField val branch = intArrayOf(1, 2, 4, 5, 6, 7, 3, 8, 9) }

/** preferences.proto PreferenceMap: map<string, Value> preferences = 1, each entry a (key 1, value 2) message. */
class PreferenceMap : LiteMessage(), Decodable {
    private val preferences = LinkedHashMap<String, Value>()
    fun getPreferencesMap(): Map<String, Value> = preferences
    fun getMutablePreferencesMap(): MutableMap<String, Value> = preferences
    fun getSerializedSize(schema: Any?) = bytes().size
    fun writeTo(output: CodedOutputStream) = output.write(bytes())
    private fun bytes() = Wire().also { encode(it) }.toByteArray()

    override fun dynamicMethod(i: Int) = messageMethod(i, DEFAULT) { PreferenceMap() }
    override fun encode(out: Wire) = preferences.forEach { (k, v) ->
        out.bytes(1, Wire().also { it.bytes(1, k.toByteArray()); it.message(2, v) }.toByteArray())
    }
    override fun decode(r: Wire.Reader) {
        while (r.more()) {
            val (f, _, entry) = r.field()
            // Fields other than 1 are dropped here and never written back, as they also are in
            // Value and StringSet. Protobuf-lite messages keep unknown fields and serialize them
            // again.
            if (f != 1) continue
            var key = ""; val value = Value()
            Wire.Reader(entry as ByteArray).let { e -> while (e.more()) e.field().let { (g, _, v) -> if (g == 1) key = String(v as ByteArray) else if (g == 2) Wire.decodeInto(value, v as ByteArray) } }
            preferences[key] = value
        }
    }
    companion object {
        private val DEFAULT = PreferenceMap().also { registerDefaultInstance(PreferenceMap::class.java, it) }
        @JvmStatic fun newBuilder() = LiteBuilder(DEFAULT)
        @JvmStatic fun parseFrom(stream: FileInputStream) = PreferenceMap().also { Wire.decodeInto(it, stream.readBytes()) }
    }
}
