/*
 * Modifier element that creates and updates SourceNode instances from one NodeSource, setting
 * enabled to true in both paths.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class NodeElement extends ModifierNodeElement {
    public final NodeSource source;

    public NodeElement(NodeSource source) {
        this.source = source;
    }

    @Override
    public final NodeBase create() {
        var node = new SourceNode();
        node.source = this.source;
        node.enabled = true;
        return node;
    }

    /**
     * Sets the same two fields as create, so an updated node matches a freshly created one.
     */
    @Override
    public final void update(NodeBase nodeBase) {
        var node = (SourceNode) nodeBase;
        node.source = this.source;
        node.enabled = true;
    }

    @Override
    public final boolean equals(Object obj) {
        // Only source is compared, so elements with equal sources are equal.
        return (obj instanceof NodeElement) && Intrinsics.areEqual(this.source, ((NodeElement) obj).source);
    }

    @Override
    public final int hashCode() {
        // The remaining terms are fixed, so the hash varies only with source's hash, which keeps
        // it consistent with equals.
        int result = this.source.hashCode();
        boolean removeAfter = true;
        return Boolean.hashCode(removeAfter) + HashUtils.combine(result * 31, 31, false);
    }
}
