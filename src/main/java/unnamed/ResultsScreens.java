/*
 * Builds a scheme-settings screen on a composer. ResultsScreen keeps an editable copy of a
 * ColorSchemeConfig in remembered mutable state. It resolves that copy into a ProgressData
 * preview, which ProgressBreakdown draws. Its option rows, sliders and per-item toggles all read
 * and write the same state, and a cancel/save row sits below them. Each function follows one
 * restart-group pattern: compute dirty bits from which arguments changed, then either run the body
 * or skip to the group end, and finally register a recompose callback that carries the same
 * arguments. Layout nodes are opened, configured through the four setters, filled with children
 * and closed with end(true).
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class ResultsScreens {
    /**
     * Swatch colors as ARGB ints; entry 0 is null, and ColorSwatch draws a null color with the
     * theme's swatch background instead of a fixed color.
     */
    public static final List palette;
    /**
     * Five entries: null, the same -1 that ends palette, the black value also used in palette,
     * then two further colors.
     */
    public static final List fallbackPalette;

    static {
        Integer[] fallbackColors = new Integer[5];
        fallbackColors[0] = null;
        Integer[] paletteColors = new Integer[8];
        paletteColors[0] = null;
        // black is captured while palette is filled so the same boxed value can be reused in
        // fallbackColors, just as the last palette entry is shared as fallbackColors[1].
        Integer black = paletteColors[1] = -16777216;
        paletteColors[2] = -14804446;
        paletteColors[3] = -12905944;
        paletteColors[4] = -15719365;
        paletteColors[5] = -15585249;
        paletteColors[6] = -659210;
        fallbackColors[1] = paletteColors[7] = -1;
        fallbackColors[2] = black;
        palette = UiUtils.listOf(paletteColors);
        fallbackColors[3] = -728144;
        fallbackColors[4] = -13954528;
        fallbackPalette = UiUtils.listOf(fallbackColors);
    }

    /**
     * config only seeds the editable state; items feed both the preview and the visibility
     * toggles; overrides, under title, are shown only when non-empty; index goes to the preview
     * resolver; content is run by the cancel button and predicate is captured by the save
     * callback. changed carries change bits that the caller already knows.
     */
    public static final void ResultsScreen(ColorSchemeConfig config, List items, List overrides, String title, int index, Function0 content, Function1 predicate, UiComposer composer, int changed) {
        NodeSetter setModifier = LayoutConstants.setModifier;
        NodeSetter setKeyHash = LayoutConstants.setKeyHash;
        NodeSetter setLocalMap = LayoutConstants.setLocalMap;
        NodeSetter setMeasurePolicy = LayoutConstants.setMeasurePolicy;
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-607845549);
        // Each parameter owns a slot three bits wide, starting at bits 2/4, and gets its higher
        // bit when the composer reports a change and its lower bit otherwise. For example config
        // yields 4 or 2, items 32 or 16 and predicate 1048576 or 524288.
        int dirty = changed | (composerImpl.changedInstance(config) ? 4 : 2) | (composerImpl.changedInstance(items) ? 32 : 16) | (composerImpl.changedInstance(overrides) ? 256 : 128) | (composerImpl.changed(title) ? 2048 : 1024) | (composerImpl.changedInt(index) ? 16384 : 8192) | (composerImpl.changedInstance(content) ? 131072 : 65536);
        int flags = dirty | (composerImpl.changedInstance(predicate) ? 1048576 : 524288);
        // The mask keeps bit 0 and each parameter's "unchanged" bit. It equals 599186
        // (2+16+128+1024+8192+65536+524288) only when all seven parameters are unchanged and bit 0
        // is clear, so any single change makes the second argument true.
        if (composerImpl.shouldExecute(flags & 1, (flags & 599187) != 599186)) {
            Object remembered = composerImpl.rememberedValue();
            SlotMarker empty = ComposerMarkers.Empty;
            // The state is created from config only while this slot is empty. Later recompositions
            // therefore keep the user's edits, and a different config argument does not replace
            // them.
            if (remembered == empty) {
                remembered = StateFactory.mutableStateOf(config);
                composerImpl.updateRememberedValue(remembered);
            }
            MutableValue state = (MutableValue) remembered;
            Context context = (Context) composerImpl.consume(ContextLocal.current);
            boolean configChanged = composerImpl.changed((ColorSchemeConfig) state.getValue());
            Object preview = composerImpl.rememberedValue();
            // The preview is rebuilt on first run or when the current state value differs from
            // what this slot last saw. index and the Context are read only at those moments.
            if (configChanged || preview == empty) {
                preview = ViewUtils.resolveColorScheme((ColorSchemeConfig) state.getValue(), context, index);
                composerImpl.updateRememberedValue(preview);
            }
            ProgressData progress = (ProgressData) preview;
            // The root is a full-size, top-aligned, start-aligned column inside the safe-area
            // insets; the scrolling form and the action row are its children.
            ViewModifier rootModifier = LayoutHelpers.safeAreaPadding(Sizing.fillMaxSize);
            ColumnArrangement top = LayoutHelpers.top;
            HorizontalAlignment start = LayoutConstants.columnStart;
            ColumnPolicy rootPolicy = ColumnLayout.measurePolicy(top, start, composerImpl, 0);
            int rootKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap rootLocals = composerImpl.currentLocalMap();
            ViewModifier rootMaterialized = ComposedModifierKt.materialize(composerImpl, rootModifier);
            UiNode.Companion.getClass();
            // Opens a layout node, which is created when the composer is inserting and otherwise
            // reused at this position. The measure policy, locals, key hash and modifier are then
            // set in this order before any child is emitted, and a matching end(true) closes the
            // node.
            composerImpl.startReusableNode();
            boolean inserting = composerImpl.inserting;
            NodeFactory factory = LayoutNodeKey.factory;
            if (inserting) composerImpl.createNode(factory);
            else composerImpl.useNode();
            NodeUpdater.set(composerImpl, setMeasurePolicy, rootPolicy);
            NodeUpdater.set(composerImpl, setLocalMap, rootLocals);
            NodeUpdater.set(composerImpl, setKeyHash, rootKeyHash);
            NodeUpdater.updateKeyHash(composerImpl);
            NodeUpdater.set(composerImpl, setModifier, rootMaterialized);
            // The form column takes the remaining height (weight 1 with fill), so the action row
            // below stays visible. It scrolls vertically, has symmetric padding of 16 and 12, and
            // spaces its children 10 apart.
            ViewModifier formModifier = LayoutHelpers.paddingSymmetric(Scrolling.verticalScroll(new WeightModifier(1.0f, true), Scrolling.rememberScrollState(composerImpl)), 16.0f, 12.0f);
            ColumnPolicy formPolicy = ColumnLayout.measurePolicy(LayoutHelpers.spacedBy(10.0f), start, composerImpl, 6);
            int formKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap formLocals = composerImpl.currentLocalMap();
            ViewModifier formMaterialized = ComposedModifierKt.materialize(composerImpl, formModifier);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) composerImpl.createNode(factory);
            else composerImpl.useNode();
            NodeUpdater.set(composerImpl, setMeasurePolicy, formPolicy);
            NodeUpdater.set(composerImpl, setLocalMap, formLocals);
            NodeUpdater.set(composerImpl, setKeyHash, formKeyHash);
            NodeUpdater.updateKeyHash(composerImpl);
            NodeUpdater.set(composerImpl, setModifier, formMaterialized);
            String header = StringResources.string(composerImpl, R.string.results_header_title);
            TextAppearance headerStyle = ((ThemeColors) composerImpl.consume(ThemeLocal.current)).headerStyle;
            // The header is bold text in the theme's header style.
            Texts.text(header, null, 0, 0, TextWeight.bold, null, 0, null, 0, 0, false, 0, 0, headerStyle, composerImpl, 1572864, 0, 131006);
            // flags & 0x70 keeps only the items slot (16 or 32), which sits at the same bits in
            // ProgressBreakdown, so ProgressBreakdown need not compare items again; the progress
            // bits are left at zero, so it compares progress itself.
            ProgressBreakdown(progress, items, composerImpl, flags & 0x70);
            // Each branch opens a replace group with its own key so the composer keeps the two
            // shapes apart; the shared end(false) then closes whichever group was opened.
            if (!overrides.isEmpty()) {
                composerImpl.startReplaceGroup(-1325723075);
                // flags >> 9 & 0xe shifts title's bits (1024/2048) down to 2/4, the first slot
                // that SectionTitle reads.
                SectionTitle(title, composerImpl, flags >> 9 & 0xe);
                // Lays out the override chips in a wrapping row, 8 apart; the lambda gets both the
                // list and the shared state so that a chip can update the config.
                UiHelpers.flowRow(null, LayoutHelpers.spacedBy(8.0f), null, null, 0, 0, ComposableLambdas.rememberLambda(422100071, new ListStateLambda(8, overrides, state), composerImpl), composerImpl, 1572912, 61);
            } else composerImpl.startReplaceGroup(-1332800933);
            composerImpl.end(false);
            SectionTitle(StringResources.string(composerImpl, R.string.guide_toggle_title), composerImpl, 0);
            // Each StateLambda gets the same state with a different selector (0 to 4), so every
            // option section edits the one remembered config.
            UiHelpers.flowRow(null, LayoutHelpers.spacedBy(8.0f), null, null, 0, 0, ComposableLambdas.rememberLambda(-364744926, new StateLambda(state, 0), composerImpl), composerImpl, 1572912, 61);
            SectionTitle(StringResources.string(composerImpl, R.string.results_primary_titles_title), composerImpl, 0);
            UiHelpers.flowRow(null, LayoutHelpers.spacedBy(10.0f), LayoutHelpers.spacedBy(10.0f), null, 0, 0, ComposableLambdas.rememberLambda(1541856011, new StateLambda(state, 1), composerImpl), composerImpl, 1573296, 57);
            SectionTitle(StringResources.string(composerImpl, R.string.guide_include_titles), composerImpl, 0);
            UiHelpers.flowRow(null, LayoutHelpers.spacedBy(10.0f), LayoutHelpers.spacedBy(10.0f), null, 0, 0, ComposableLambdas.rememberLambda(-955660822, new StateLambda(state, 2), composerImpl), composerImpl, 1573296, 57);
            SectionTitle(StringResources.string(composerImpl, R.string.guide_include_skip), composerImpl, 0);
            UiHelpers.flowRow(null, LayoutHelpers.spacedBy(10.0f), LayoutHelpers.spacedBy(10.0f), null, 0, 0, ComposableLambdas.rememberLambda(841789641, new StateLambda(state, 3), composerImpl), composerImpl, 1573296, 57);
            // The label and the slider both show 100 - transparency; for example transparency 30
            // displays as 70 on a 0–100 range.
            SectionTitle(StringResources.format(R.string.results_transparent_fade, new Object[]{100 - ((ColorSchemeConfig) state.getValue()).transparency}, composerImpl), composerImpl, 0);
            float fadeValue = 100 - ((ColorSchemeConfig) state.getValue()).transparency;
            ValueRange fadeRange = new ValueRange(0.0f, 100.0f);
            // The fade slider is disabled while the scheme is fully transparent.
            boolean fadeEnabled = ((ColorSchemeConfig) state.getValue()).mode != ColorSchemeMode.TRANSPARENT;
            // The callback captures only the state object, which itself stays in its slot, so it
            // is built once and then reused.
            Object fadeCallback = composerImpl.rememberedValue();
            if (fadeCallback == empty) {
                fadeCallback = new StateCallback(state, 9);
                composerImpl.updateRememberedValue(fadeCallback);
            }
            Sliders.slider(fadeValue, (Function1) fadeCallback, null, fadeEnabled, fadeRange, null, null, composerImpl, 48, 484);
            SectionTitle(StringResources.format(R.string.guide_path_opacity, new Object[]{((ColorSchemeConfig) state.getValue()).pathOpacity}, composerImpl), composerImpl, 0);
            float opacityValue = ((ColorSchemeConfig) state.getValue()).pathOpacity;
            Object opacityCallback = composerImpl.rememberedValue();
            if (opacityCallback == empty) {
                // Selector 10 on the same state handles path opacity, just as selector 9 handles
                // the fade.
                opacityCallback = new StateCallback(state, 10);
                composerImpl.updateRememberedValue(opacityCallback);
            }
            // Path opacity is shown as it is stored, on a 0–40 range rather than 0–100.
            Sliders.slider(opacityValue, (Function1) opacityCallback, null, false, new ValueRange(0.0f, 40.0f), null, null, composerImpl, 48, 492);
            SectionTitle(StringResources.string(composerImpl, R.string.results_alignment_hint), composerImpl, 0);
            UiHelpers.flowRow(null, LayoutHelpers.spacedBy(8.0f), null, null, 0, 0, ComposableLambdas.rememberLambda(-1655727192, new StateLambda(state, 4), composerImpl), composerImpl, 1572912, 61);
            UiUtils.divider(null, 0, 0, composerImpl, 0);
            // The label section lists every item, visible or not, so that hidden ones can be
            // switched back on.
            SectionTitle(StringResources.string(composerImpl, R.string.results_label_title), composerImpl, 0);
            composerImpl.startReplaceGroup(1619892817);
            Iterator iterator = items.iterator();
            BaseModifier base;
            while (true) {
                boolean hasNext = iterator.hasNext();
                // base is assigned before the exit check, so it still holds the shared base
                // modifier after the loop, where the action row reuses it.
                base = BaseModifier.INSTANCE;
                if (!hasNext) break;
                ResultItem item = (ResultItem) iterator.next();
                // Each row fills the width and centers its children vertically: the label, then
                // the toggle.
                ViewModifier rowModifier = Sizing.fillMaxWidth(base, 1.0f);
                VerticalAlignment centerVertically = LayoutConstants.rowCenter;
                RowPolicy rowPolicy = RowLayout.measurePolicy(LayoutHelpers.start, centerVertically, composerImpl, 48);
                int rowKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
                LocalMap rowLocals = composerImpl.currentLocalMap();
                ViewModifier rowMaterialized = ComposedModifierKt.materialize(composerImpl, rowModifier);
                UiNode.Companion.getClass();
                composerImpl.startReusableNode();
                if (composerImpl.inserting) composerImpl.createNode(factory);
                else composerImpl.useNode();
                NodeUpdater.set(composerImpl, setMeasurePolicy, rowPolicy);
                NodeUpdater.set(composerImpl, setLocalMap, rowLocals);
                NodeUpdater.set(composerImpl, setKeyHash, rowKeyHash);
                NodeUpdater.updateKeyHash(composerImpl);
                NodeUpdater.set(composerImpl, setModifier, rowMaterialized);
                // The label's weight of 1 takes the free width and pushes the toggle to the row's
                // end.
                Texts.text(item.label, new WeightModifier(1.0f, true), 0, 0, null, null, 0, null, 0, 0, false, 0, 0, null, composerImpl, 0, 0, 262140);
                ColorSchemeConfig current = (ColorSchemeConfig) state.getValue();
                String itemId = item.id;
                Set visibleIds = current.visibleIds;
                // No set means every item is visible.
                boolean checked = visibleIds != null ? visibleIds.contains(itemId) : true;
                // Uses | rather than ||, so both comparisons run every pass; the callback is
                // rebuilt when the list instance or this item changed, and is otherwise reused.
                boolean itemChanged = composerImpl.changedInstance(items) | composerImpl.changed(item);
                Object toggleCallback = composerImpl.rememberedValue();
                if (itemChanged || toggleCallback == empty) {
                    toggleCallback = new ListItemStateLambda(items, item, state, 22);
                    composerImpl.updateRememberedValue(toggleCallback);
                }
                // The toggle shows checked when the item is in visibleIds or when no set exists at
                // all.
                Toggles.toggle(checked, (Function1) toggleCallback, null, false, null, composerImpl, 0, 124);
                // Closes this item's row node.
                composerImpl.end(true);
            }
            // Closes the items replace group and then the form column node, so the divider and the
            // action row below belong to the non-scrolling root column.
            composerImpl.end(false);
            composerImpl.end(true);
            UiUtils.divider(null, 0, 0, composerImpl, 0);
            // The action row fills the width with padding 16, spaces its buttons 12 apart and
            // aligns them to the top.
            ViewModifier actionsModifier = LayoutHelpers.paddingAll(Sizing.fillMaxWidth(base, 1.0f), 16.0f);
            RowPolicy actionsPolicy = RowLayout.measurePolicy(new SpacedArrangement(12.0f, new SharedLambdas(3)), LayoutConstants.rowTop, composerImpl, 6);
            int actionsKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap actionsLocals = composerImpl.currentLocalMap();
            ViewModifier actionsMaterialized = ComposedModifierKt.materialize(composerImpl, actionsModifier);
            UiNode.Companion.getClass();
            composerImpl.startReusableNode();
            if (composerImpl.inserting) composerImpl.createNode(factory);
            else composerImpl.useNode();
            NodeUpdater.set(composerImpl, setMeasurePolicy, actionsPolicy);
            NodeUpdater.set(composerImpl, setLocalMap, actionsLocals);
            NodeUpdater.set(composerImpl, setKeyHash, actionsKeyHash);
            NodeUpdater.updateKeyHash(composerImpl);
            NodeUpdater.set(composerImpl, setModifier, actionsMaterialized);
            if (!(1.0f > 0.0)) Checks.illegalArgument("invalid weight; must be greater than zero");
            float maxWeight = Float.MAX_VALUE;
            // The cancel button runs content directly; flags >> 15 & 0xe shifts content's bits
            // (65536/131072) down to 2/4, the button's first slot.
            ButtonKt.OutlinedButton(content, new WeightModifier(1.0f > Float.MAX_VALUE ? Float.MAX_VALUE : 1.0f, true), true, null, null, null, null, new SlotText(R.string.widget_cancel), composerImpl, flags >> 15 & 0xe | 0x30000000);
            // 0x380000 isolates predicate's slot; it equals 1048576 only when the "changed" bit is
            // set, in which case the save callback is rebuilt with the new predicate.
            int callbackChanged = (flags & 0x380000) == 1048576 ? 1 : 0;
            Object saveCallback = composerImpl.rememberedValue();
            if (callbackChanged != 0 || saveCallback == empty) {
                saveCallback = new CallbackStateLambda(predicate, state, 0);
                composerImpl.updateRememberedValue(saveCallback);
            }
            Function0 saveAction = (Function0) saveCallback;
            if (!(1.0f > 0.0)) Checks.illegalArgument("invalid weight; must be greater than zero");
            // Both buttons use weight 1, so they split the row equally.
            ButtonKt.Button(saveAction, new WeightModifier(maxWeight = !(1.0f > Float.MAX_VALUE) ? 1.0f : maxWeight, true), false, null, null, null, null, null, LayoutHelpers.contentPadding, new SlotText(R.string.widget_save), composerImpl, 805306368, 508);
            // Closes the action row and then the root column.
            composerImpl.end(true);
            composerImpl.end(true);
        } else composerImpl.skipToGroupEnd();
        RestartScope scope = composerImpl.endRestartGroup();
        // The callback stores the original changed value, not the computed flags, so a restart
        // recomputes its own bits.
        if (scope != null) scope.update = new ResultsScreenRecompose(config, items, overrides, title, index, content, predicate, changed);
    }

    /**
     * Draws one section heading in the theme's section style and the palette's text color.
     */
    public static final void SectionTitle(String title, UiComposer composer, int changed) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(2065877656);
        int dirty = changed;
        // If the caller already set either title bit (2 or 4), those bits are trusted; only when
        // neither is set is title compared here.
        if ((changed & 6) == 0) dirty = changed | (composerImpl.changed(title)? 4 : 2);
        // The body is skipped only when title is reported unchanged (bits equal 2) and bit 0 is
        // clear.
        if (composerImpl.shouldExecute((dirty & 1), (dirty & 3 ) != 2)) {
            TextAppearance sectionStyle = ((ThemeColors) composerImpl.consume(ThemeLocal.current)).sectionStyle;
            // dirty & 0xe forwards title's change bits to the text call's first slot.
            Texts.text(title, null, ((ColorPalette) composerImpl.consume(DimensionLocal.current)).textColor,
                    0, null, null, 0, null, 0,
                    0, false, 0, 0, sectionStyle, composerImpl, dirty & 0xe, 0, 131066);
        } else composerImpl.skipToGroupEnd();
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.update = new TextRecompose(title, changed, 2);
        }
    }

    /**
     * Draws the preview: an outer frame box, then an inner card box shaped by cornerPercent, then
     * a column holding one line per visible item. An item whose text is null becomes a placeholder
     * bar.
     */
    public static final void ProgressBreakdown(ProgressData progress, List items, UiComposer composer, int changed) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(1509981608);
        int dirty = changed | (composerImpl.changedInstance(progress)? 4 : 2) | (composerImpl.changedInstance(items)? 32 : 16);
        if (composerImpl.shouldExecute((dirty & 1), (dirty & 19 ) != 18)) {
            int cornerPercent = progress.cornerPercent;
            ColorSchemeConfig config = progress.config;
            RoundedShape cornerShape = Shapes.roundedPercent(cornerPercent);
            BaseModifier base = BaseModifier.INSTANCE;
            // The outer frame fills the width, is clipped to radius 20, filled with a fixed color
            // and padded 14 inside.
            ViewModifier frame = UiHelpers.clip(Sizing.fillMaxWidth(base, 1.0f), Shapes.rounded(20.0f));
            long frameColor = ColorKt.Color(4285235078L);
            OutlineShape rectangle = BasicShapes.rectangle;
            ViewModifier framePadded = LayoutHelpers.paddingAll(UiUtils.background(frame, frameColor, rectangle), 14.0f);
            BoxAlignment topStart = LayoutConstants.boxTopStart;
            BoxPolicy framePolicy = BoxLayout.measurePolicy(topStart, false);
            int frameKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap frameLocals = composerImpl.currentLocalMap();
            ViewModifier frameMaterialized = ComposedModifierKt.materialize(composerImpl, framePadded);
            UiNode.Companion.getClass();
            composerImpl.startReusableNode();
            boolean inserting = composerImpl.inserting;
            NodeFactory factory = LayoutNodeKey.factory;
            if (inserting) composerImpl.createNode(factory);
            else composerImpl.useNode();
            NodeSetter setMeasurePolicy = LayoutConstants.setMeasurePolicy;
            NodeUpdater.set(composerImpl, setMeasurePolicy, framePolicy);
            NodeSetter setLocalMap = LayoutConstants.setLocalMap;
            NodeUpdater.set(composerImpl, setLocalMap, frameLocals);
            Integer frameKey = frameKeyHash;
            NodeSetter setKeyHash = LayoutConstants.setKeyHash;
            NodeUpdater.set(composerImpl, setKeyHash, frameKey);
            NodeUpdater.updateKeyHash(composerImpl);
            NodeSetter setModifier = LayoutConstants.setModifier;
            NodeUpdater.set(composerImpl, setModifier, frameMaterialized);
            // The inner card is clipped to the config's corner percentage, filled with
            // progress.background and padded 16.
            ViewModifier card = LayoutHelpers.paddingAll(UiUtils.background(UiHelpers.clip(Sizing.fillMaxWidth(base, 1.0f), cornerShape), progress.background, rectangle), 16.0f);
            BoxPolicy cardPolicy = BoxLayout.measurePolicy(topStart, false);
            int cardKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap cardLocals = composerImpl.currentLocalMap();
            ViewModifier cardMaterialized = ComposedModifierKt.materialize(composerImpl, card);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) composerImpl.createNode(factory);
            else composerImpl.useNode();
            NodeUpdater.set(composerImpl, setMeasurePolicy, cardPolicy);
            NodeUpdater.set(composerImpl, setLocalMap, cardLocals);
            NodeUpdater.set(composerImpl, setKeyHash, cardKeyHash);
            NodeUpdater.updateKeyHash(composerImpl);
            NodeUpdater.set(composerImpl, setModifier, cardMaterialized);
            // The lines are stacked 6 apart in a start-aligned column.
            ColumnPolicy linesPolicy = ColumnLayout.measurePolicy(new SpacedArrangement(6.0f, new SharedLambdas(3)), LayoutConstants.columnStart, composerImpl, 6);
            int linesKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap linesLocals = composerImpl.currentLocalMap();
            ViewModifier linesMaterialized = ComposedModifierKt.materialize(composerImpl, base);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) composerImpl.createNode(factory);
            else composerImpl.useNode();
            NodeUpdater.set(composerImpl, setMeasurePolicy, linesPolicy);
            NodeUpdater.set(composerImpl, setLocalMap, linesLocals);
            NodeUpdater.set(composerImpl, setKeyHash, linesKeyHash);
            NodeUpdater.updateKeyHash(composerImpl);
            NodeUpdater.set(composerImpl, setModifier, linesMaterialized);
            composerImpl.startReplaceGroup(-62145545);
            // Only items whose id is visible in the config are previewed.
            ArrayList visibleItems = new ArrayList();
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                Object next;
                Object candidate = next = iterator.next();
                String id = ((ResultItem) next).id;
                Set visibleIds = config.visibleIds;
                if (visibleIds != null ? visibleIds.contains(id) : true)
                    visibleItems.add(candidate);
            }
            int size = visibleItems.size();
            int lineIndex = 0;
            int position = 0;
            int nextSize;
            // lineIndex counts every visible item, placeholders included. If the first visible
            // item has null text, the next text line gets index 1 and so is drawn in the secondary
            // color and medium weight.
            for (; position < size; size = nextSize) {
                Object line = visibleItems.get(position);
                int nextPosition = position + 1;
                int nextLineIndex = lineIndex + 1;
                // Guards the counter: if it ever wrapped negative, throwIndexOverflow is raised
                // before any drawing.
                if (lineIndex < 0) {
                    UiUtils.throwIndexOverflow();
                    throw null;
                }

                String text = ((ResultItem) line).text;
                ArrayList keptItems;
                ColorSchemeConfig keptConfig;
                BaseModifier keptBase;
                if (text != null) {
                    composerImpl.startReplaceGroup(1706087005);
                    // The first line uses the primary color and bold weight.
                    long color = lineIndex == 0 ? progress.primaryTextColor : progress.secondaryTextColor;
                    FontChoice font;
                    // The typeface ordinal picks sans-serif, serif or monospace; any other ordinal
                    // goes to noWhenBranchMatched.
                    switch (progress.typeface.ordinal()) {
                        case 0:
                            font = FontChoices.sansSerif;
                            break;
                        case 1:
                            font = FontChoices.serif;
                            break;
                        case 2:
                            font = FontChoices.monospace;
                            break;
                        default:
                            SharedLambdas.noWhenBranchMatched();
                            return;
                    }
                    TextWeight weight = lineIndex == 0 ? TextWeight.bold : TextWeight.medium;
                    UiComposerImpl lineComposer = composerImpl;
                    keptItems = visibleItems;
                    keptConfig = config;
                    nextSize = size;
                    keptBase = base;
                    Texts.text(text, null, color, 0, weight,
                            font, 0, null, 0, 0,
                            false, 1, 0, null, lineComposer, 0, 24576, 245562);
                    composerImpl = lineComposer;
                    composerImpl.end(false);
                } else {
                    keptItems = visibleItems;
                    nextSize = size;
                    keptConfig = config;
                    keptBase = base;
                    composerImpl.startReplaceGroup(1706386279);
                    // The placeholder is half the width and 28 tall, rounded to 14, and filled
                    // with placeholderColor at 0.85 alpha.
                    BoxLayout.box(
                            UiUtils.background(Sizing.height(
                                            Sizing.fillMaxWidth(keptBase, 0.5f),
                                            28.0f),
                                    FloatUtils.withAlpha(0.85f, progress.placeholderColor),
                                    Shapes.rounded(14.0f)),
                            composerImpl, 0);
                    composerImpl.end(false);
                }
                base = keptBase;
                position = nextPosition;
                lineIndex = nextLineIndex;
                visibleItems = keptItems;
                config = keptConfig;
            }
            ColorSchemeConfig lastConfig = config;
            BaseModifier lastBase = base;
            composerImpl.end(false);
            // The block finds a visible item exactly when visibleItems is non-empty. With no
            // items, or none visible, the other group is opened and a 24-tall spacer keeps the
            // card from collapsing; distinct keys separate the two cases.
            anyVisible: {
                if (!items.isEmpty()) {
                    Iterator remaining = items.iterator();
                    while (remaining.hasNext()) {
                        String id = ((ResultItem) remaining.next()).id;
                        ColorSchemeConfig current = lastConfig;
                        Set visibleIds = current.visibleIds;
                        if (visibleIds != null ? visibleIds.contains(id) : true) {
                            composerImpl.startReplaceGroup(-1938808136);
                            break anyVisible;
                        }
                        lastConfig = current;
                    }
                }

                composerImpl.startReplaceGroup(-62125272);
                Spacers.spacer(composerImpl, Sizing.height(lastBase, 24.0f));
            }

            // Closes the replace group, then the column, the card and the frame nodes, in that
            // order.
            composerImpl.end(false);
            composerImpl.end(true);
            composerImpl.end(true);
            composerImpl.end(true);
        } else composerImpl.skipToGroupEnd();
        RestartScope scope = composerImpl.endRestartGroup();
        // The callback restores progress, items and the original changed bits when this scope
        // restarts.
        if (scope != null) scope.update = new IndexedRecompose(progress, changed, 3, items);
    }

    /**
     * Draws a 36-unit round chip, clickable to run content, with a thicker border when selected.
     * Bit 4 of defaultMask means enabled was omitted, which makes it false.
     */
    public static final void ColorSwatch(Integer color, boolean selected, boolean enabled, Function0 content, UiComposer composer, int changed, int defaultMask) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-1886568106);
        // Bits already set in changed & 6 are trusted; otherwise color is compared here, while
        // selected is always compared.
        int dirty = ((changed & 6) == 0 ? (composerImpl.changed(color)? 4 : 2) | changed : changed) | (composerImpl.changedBoolean(selected)? 32 : 16);
        int enabledDefault = defaultMask & 4;
        // An omitted enabled sets both of its bits (0x180), so it is never compared.
        if (enabledDefault != 0) dirty |= 0x180;
        else if ((changed & 0x180) == 0) dirty |= composerImpl.changedBoolean(enabled)? 256 : 128;
        if ((changed & 0xc00) == 0) dirty |= (composerImpl.changedInstance(content))? 2048 : 1024;
        // 0x493 is 1+2+16+128+1024; the result equals 1170 only when all four parameters are
        // unchanged and bit 0 is clear.
        if (composerImpl.shouldExecute((dirty & 1), (dirty & 0x493 ) != 1170)) {
            if (enabledDefault != 0) enabled = false;
            FloatUtils customColor;
            if (color != null) {
                // The Integer is taken as an ARGB int; a null color leaves customColor null.
                long value = ColorKt.Color(color.intValue());
                customColor = new FloatUtils(value);
            } else customColor = null;

            long background;
            // Both branches open replace groups with distinct keys; the custom-color branch emits
            // nothing, so it closes its group at once before using the value.
            if (customColor == null) {
                composerImpl.startReplaceGroup(-515745276);
                background = ((ColorPalette) composerImpl.consume(DimensionLocal.current)).swatchBackground;
                composerImpl.end(false);
            } else {
                composerImpl.startReplaceGroup(-515746919);
                composerImpl.end(false);
                background = customColor.value;
            }

            ViewModifier sized = Sizing.size(BaseModifier.INSTANCE, 36.0f);
            RoundedShape circle = Shapes.circle;
            ViewModifier swatch = UiUtils.background(UiHelpers.clip(sized, circle), background, BasicShapes.rectangle);
            // A selected chip gets a 3-unit border in selectedBorder; an unselected one gets 1
            // unit in unselectedBorder.
            float borderWidth = selected ? 3.0f : 1.0f;
            long borderColor;
            LocalKey paletteLocal;
            if (selected) {
                composerImpl.startReplaceGroup(-515739555);
                paletteLocal = DimensionLocal.current;
                borderColor = ((ColorPalette) composerImpl.consume(paletteLocal)).selectedBorder;
            } else {
                composerImpl.startReplaceGroup(-515738307);
                paletteLocal = DimensionLocal.current;
                borderColor = ((ColorPalette) composerImpl.consume(paletteLocal)).unselectedBorder;
            }

            composerImpl.end(false);
            SolidFill borderFill = new SolidFill(borderColor);
            // The border follows the same circle used for clipping, and a click runs content.
            ViewModifier clickableSwatch = UiHelpers.clickable(swatch.then(new BorderElement(borderWidth, borderFill, circle)), false, null, content, 15);
            BoxPolicy boxPolicy = BoxLayout.measurePolicy(LayoutConstants.boxCenter, false);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalMap locals = composerImpl.currentLocalMap();
            ViewModifier materialized = ComposedModifierKt.materialize(composerImpl, clickableSwatch);
            UiNode.Companion.getClass();
            composerImpl.startReusableNode();
            if (composerImpl.inserting) composerImpl.createNode(LayoutNodeKey.factory);
            else composerImpl.useNode();
            NodeSetter setMeasurePolicy = LayoutConstants.setMeasurePolicy;
            NodeUpdater.set(composerImpl, setMeasurePolicy, boxPolicy);
            NodeSetter setLocalMap = LayoutConstants.setLocalMap;
            NodeUpdater.set(composerImpl, setLocalMap, locals);
            Integer key = keyHash;
            NodeSetter setKeyHash = LayoutConstants.setKeyHash;
            NodeUpdater.set(composerImpl, setKeyHash, key);
            NodeUpdater.updateKeyHash(composerImpl);
            NodeSetter setModifier = LayoutConstants.setModifier;
            NodeUpdater.set(composerImpl, setModifier, materialized);
            // The letter is drawn only when enabled, centered by the box policy, in the palette's
            // text color.
            if (enabled) {
                composerImpl.startReplaceGroup(-1620573797);
                TextAppearance swatchStyle = ((ThemeColors) composerImpl.consume(ThemeLocal.current)).swatchStyle;
                Texts.text("A", null, ((ColorPalette) composerImpl.consume(paletteLocal)).textColor, 0, null,
                        null, 0, null, 0, 0, false, 0, 0, swatchStyle, composerImpl, 6, 0, 131066);
            } else composerImpl.startReplaceGroup(-1632044634);
            composerImpl.end(false);
            composerImpl.end(true);
        } else composerImpl.skipToGroupEnd();
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            // Passing defaultMask back keeps an omitted enabled treated as defaulted on restart.
            scope.update = new ColorSwatchRecompose(color, selected, enabled, content, changed, defaultMask);
        }
    }
}
