/*
 * Traversable node whose traversal key is always the shared default key.
 */
package unnamed;

public final class ModifierNode extends NodeBase implements TraversableNode {

    public NodeDelegate delegate;

    @Override
    public final Object traverseKey() {
        return TraverseKeys.DEFAULT;
    }
}
