/*
 * Composable modifier transform run inside its own replace group. It reads the current tint from
 * the COLOR_HOLDER local and remembers a ColorDrawAction keyed on tint, source function and
 * enabled flag. It then attaches that action to the incoming modifier as a draw action.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ModifierFactory implements Function3 {
    public final Function0 modifierSource;
    public final boolean enabled;

    public ModifierFactory(Function0 modifierSource, boolean enabled) {
        this.modifierSource = modifierSource;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ModifierChain modifier = (ModifierChain) obj;
        Composer composer = (Composer) obj2;
        ((Integer) obj3).getClass();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startReplaceGroup(-196777734);
        long tint = ((ColorHolder) composerImpl.consume(Locals.COLOR_HOLDER)).tint;
        boolean tintChanged = composerImpl.changed(tint);
        Function0 source = this.modifierSource;
        // The non-short-circuit | makes every changed() call run on each pass, so the composer
        // always sees the same sequence of comparisons.
        boolean sourceChanged = tintChanged | composerImpl.changed(source);
        boolean enabled = this.enabled;
        boolean anyChanged = sourceChanged | composerImpl.changed(enabled);
        Object remembered = composerImpl.rememberedValue();
        // A new action is built only when an input changed or nothing was remembered yet (the
        // EMPTY marker). Otherwise the stored instance is reused across recompositions.
        if (anyChanged || remembered == EmptyMarker.EMPTY) {
            remembered = new ColorDrawAction(tint, source, enabled);
            composerImpl.updateRememberedValue(remembered);
        }
        ModifierChain result = UiUtils.withDrawAction(modifier, (Function1) remembered);
        composerImpl.endGroup(false);
        return result;
    }
}
