// Stand-in for the Kotlin standard library's collection, string, range, pair, lazy and reflection
// helpers that the code calls under renamed holders (CollectionsKt, ArraysKt, StringsKt, RangesKt,
// MathKt, SequencesKt, Intrinsics...). Each hands on to kotlin-stdlib; the few shapes that Java reads
// as fields (pairs, ranges) are small classes of their own.
package unnamed

import kotlin.jvm.internal.CallableReference

/**
 * Limit and truncated are never taken, so the result is never cut short. Kotlin's joinToString can
 * cut it after limit items.
 */
object ListUtils {
    // The mask marks the arguments left at their defaults (bit 0 separator, 1 prefix, 2 postfix, 5 transform).
    @JvmStatic fun <T> joinToString(items: Iterable<T>, separator: CharSequence?, prefix: CharSequence?, postfix: CharSequence?, transform: Function1<T, CharSequence>?, mask: Int) =
        items.joinToString(if (mask and 1 != 0) ", " else separator!!, if (mask and 2 != 0) "" else prefix!!,
            if (mask and 4 != 0) "" else postfix!!, transform = if (mask and 32 != 0) null else transform)
}
class GrowableList : ArrayList<Any?>()
object ListBuilders {
    @JvmStatic fun create() = GrowableList()
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> build(list: GrowableList): List<T> = list.toList() as List<T>
}
object IndentUtils { @JvmStatic fun indent(text: String, indent: String) = text.prependIndent(indent) }
// String building and hashing that the compiler outlined into shared helpers.
object MessageFormatter {
    @JvmStatic fun format(value: Any?, prefix: String, suffix: String) = prefix + value + suffix
    @JvmStatic fun join(first: String, separator: String, second: String) = first + separator + second
    @JvmStatic fun wrapInt(value: Int, prefix: String, suffix: String) = prefix + value + suffix
    @JvmStatic fun joinWithInts(a: String, b: Int, c: String, d: Int, e: String) = a + b + c + d + e
    @JvmStatic fun concat(value: Int, prefix: String) = prefix + value
    @JvmStatic fun hashLong(value: Long, hash: Int, factor: Int) = (hash + value.hashCode()) * factor
    @JvmStatic fun inspect(value: Any?) = value
}
object HashUtils { @JvmStatic fun combine(hash: Int, factor: Int, value: Boolean) = (hash + value.hashCode()) * factor }
object TimeSource { @JvmStatic fun now() = System.nanoTime() }
object ClassRefs { @JvmStatic fun of(type: Class<*>): kotlin.reflect.KClass<*> = type.kotlin }

// kotlin Pair, read by Java through its fields.
open class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?) : java.io.Serializable {
    override fun equals(other: Any?) = other is ValuePair && first == other.first && second == other.second
    override fun hashCode() = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
    override fun toString() = "($first, $second)"
}
class Tuple2(first: Any?, second: Any?) : ValuePair(first, second)
// kotlin Ref.FloatRef under the field name the code reads.
class FloatAccumulator { @JvmField var consumed = 0f }

// kotlin lazy {}; the initializer is any kotlin Function0.
class LazyValue(initializer: Function0<Any?>) : Lazy<Any?> by lazy(initializer)
// Lazy.value under its Java name, as the app's Kotlin calls it.
fun <T> Lazy<T>.getValue(): T = value

// kotlin ranges read by Java through fields; the progression arithmetic is kotlin's.
open class IntProgression(start: Int, endInclusive: Int, @JvmField val step: Int) : Iterable<Int> {
    private val real = kotlin.ranges.IntProgression.fromClosedRange(start, endInclusive, step)
    @JvmField val first = real.first
    @JvmField val last = real.last
    override fun iterator() = real.iterator()
    override fun equals(other: Any?) = other is IntProgression && real == other.real
    override fun hashCode() = real.hashCode()
    override fun toString() = real.toString()
}
class IntRange(first: Int, last: Int, step: Int) : IntProgression(first, last, step) {
    companion object { @JvmField val EMPTY = IntRange(1, 0, 1) }
}
object Ranges { @JvmStatic fun until(from: Int, to: Int) = from until to }
open class ClosedFloatRange(@JvmField val start: Float, @JvmField val end: Float) {
    override fun toString() = start.rangeTo(end).toString()
    companion object { @JvmStatic fun lessThanOrEqual(a: Float, b: Float) = a <= b }
}
class ValueRange(start: Float, end: Float) : ClosedFloatRange(start, end)

// ListBase: kotlin's read-only AbstractList; the int is the unused marker the subclass passes.
abstract class ListBase(unused: Int) : AbstractList<Any?>()

// Function references and SAM wrappers (kotlin.jvm.internal FunctionAdapter / Function).
interface KeyHolder : Function<Any?>
interface KeyedCallback : KeyHolder
interface KeyProvider { fun getKey(): KeyHolder }

// Property references. Kotlin's own PropertyReference takes raw generic interfaces that the code's
// subclasses can't combine with these types, so the base keeps kotlin's rules here: a reference
// without kotlin-reflect has no reflected form.
interface ReflectedCallable
interface CallableRef : ReflectedCallable
interface PropertyRef : ReflectedCallable
object ReferenceDefaults { @JvmField val NO_RECEIVER: Any = CallableReference.NO_RECEIVER }
object ReflectionSupport { @JvmField val factory = kotlin.jvm.internal.ReflectionFactory() }
abstract class PropertyReferenceBase(
    @JvmField val receiver: Any?, @JvmField val owner: Class<*>, @JvmField val name: String,
    @JvmField val signature: String, @JvmField val flags: Int,
) {
    abstract fun computeReflected(): ReflectedCallable
    abstract fun invokeReflected()
    abstract fun invoke(receiver: Any?): Any?
    abstract fun get(receiver: Any?): Any?
    fun getReflected(): ReflectedCallable {
        val reflected = computeReflected()
        if (reflected === this) throw KotlinReflectionNotSupportedError()
        return reflected
    }
}

object SystemProperties {
    // kotlinx's systemProp: the property if set, else the default; out of range is an error.
    @JvmStatic fun readLong(name: String, default: Long, min: Long, max: Long): Long {
        val text = System.getProperty(name) ?: return default
        val value = text.toLongOrNull() ?: error("System property '$name' has unrecognized value '$text'")
        if (value !in min..max) error("System property '$name' should be in range $min..$max, but is '$value'")
        return value
    }
}
