/*
 * Row layout node holding a modifier, two alignment codes and children. copy builds a new row and
 * fills it with copies of each child, made recursively. toString prints the modifier, readable
 * alignment names and the children's text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class EmittableRow extends ContainerEmittable {
    public ModifierElement modifier = EmptyModifier.DEFAULT;
    public int horizontalAlignment = 0;
    public int verticalAlignment = 0;

    public EmittableRow() {
        super(0, 3);
    }

    @Override
    public final EmittableNode copy() {
        // The new row shares this row's modifier object by reference and copies both alignment
        // codes. Each child is copied through its own copy() and appended in the original order.
        EmittableRow row = new EmittableRow();
        row.setModifier(this.modifier);
        row.horizontalAlignment = this.horizontalAlignment;
        row.verticalAlignment = this.verticalAlignment;
        List children = row.getChildren();
        Iterable<EmittableNode> iterable = getChildren();
        // Presizes the list to the child count, or 10 when the iterable's size is not known.
        Collection copies = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (EmittableNode child : iterable) {
            copies.add(child.copy());
        }
        children.addAll(copies);
        return row;
    }

    @Override
    public final ModifierElement getModifier() {
        return this.modifier;
    }

    @Override
    public final void setModifier(ModifierElement modifier) {
        this.modifier = modifier;
    }

    @Override
    public final String toString() {
        return "EmittableRow(modifier=" + this.modifier + ", horizontalAlignment="
                + HorizontalAlign.horizontalName(this.horizontalAlignment) + ", verticalAlignment="
                + VerticalAlign.verticalName(this.verticalAlignment)
                + ", children=[\n" + childrenToString() + "\n])";
    }
}
