/*
 * Pairs a TagKey with any value, both fixed at construction.
 */
package unnamed;

public final class TaggedValue {
    public final TagKey key;
    public final Object value;

    public TaggedValue(TagKey tagKey, Object obj) {
        this.key = tagKey;
        this.value = obj;
    }
}
