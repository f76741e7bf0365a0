/*
 * Clickable node that also publishes its enabled flag as the selection semantics property.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class SemanticsFlagNode extends ClickableNodeBase {
    public boolean enabled;

    public SemanticsFlagNode(InteractionSource source, IndicationSource indication, boolean z, boolean z2, String str, Role role, Function0 contentLambda) {
        super(source, indication, z, z2, str, role, contentLambda);
    }

    @Override
    public final void configureSemantics(SemanticsConfig config) {
        // The flag is read when semantics are configured, so a change shows up the next time
        // configuration runs.
        boolean value = this.enabled;
        PropertyRef[] semanticsPredicates = SemanticsDelegates.DELEGATES;
        SemanticsKey key = SemanticsKeys.SELECTION;
        PropertyRef predicate = SemanticsDelegates.DELEGATES[23];
        Boolean enabled = value;
        // getClass only null-checks the key before it is set.
        key.getClass();

        config.set(key, enabled);
    }
}
