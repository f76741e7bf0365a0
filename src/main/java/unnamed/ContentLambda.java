/*
 * One Function2 type serves many composable and callback lambdas. switchIndex picks one of sixteen
 * numbered branches or the default, and first, second and third hold the captured values that each
 * branch casts to its own types. Composable branches take the composer as the first argument and
 * an Integer change mask as the second; branches 10 and 13 take a Float first instead. Several
 * branches emit layout nodes themselves: they start a reusable node, create or reuse it, set its
 * policy, locals, key hash and modifier, then run children before ending it. Branch 2 draws a
 * month header and grid, branch 3 lists four yearly solar event times, and branch 13 applies
 * scroll deltas.
 */
package unnamed;

import android.content.Context;

import androidx.glance.appwidget.components.ButtonsKt;

import fr.sydetia.arcanes.widgetkit.InfoGlanceWidget;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ContentLambda implements Function2 {

    /**
     * Set at construction and never changed. It fixes which branch invoke runs, and therefore
     * which types first, second and third must hold.
     */
    public final int switchIndex;

    /**
     * The first captured value; its type depends on switchIndex, for example a ZoneId in branch 2
     * and a FormModel in branch 11.
     */
    public final Object first;

    /**
     * The second captured value; branch 12 reads its ListSource from here.
     */
    public final Object second;

    /**
     * The third captured value; in branches 0, 1, 5, 6, 7 and the default it is the child content
     * lambda.
     */
    public final Object third;

    /**
     * Always builds branch 12. The source goes in second and onDismiss in first to match the casts
     * there, and the int argument is ignored.
     */
    public ContentLambda(ListSource source, Function0 onDismiss, List items, int unused) {
        this.switchIndex = 12;
        this.second = source;
        this.first = onDismiss;
        this.third = items;
    }

    /**
     * Always runs branch 5; content is stored in third and style in second, which is the order
     * branch 5 casts them in.
     */
    public ContentLambda(ButtonAction action, Function2 content, ButtonStyle style) {
        this.switchIndex = 5;
        this.first = action;
        this.third = content;
        this.second = style;
    }

    /**
     * The caller picks the branch, so first..third must fit the casts of branch switchIndex; any
     * value outside 0..15, negative included, runs the default branch.
     */
    public ContentLambda(Object first, Object second, Object third, int switchIndex) {
        this.switchIndex = switchIndex;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Works like the four-argument form, except that the fourth int is ignored and the fifth picks
     * the branch.
     */
    public ContentLambda(Object first, Object second, Object third, int unused, int switchIndex) {
        this.switchIndex = switchIndex;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        int switchIndex = this.switchIndex;
        NodeFactory nodeFactory = UiNode.FACTORY;
        EmptyMarker empty = ComposerDefaults.EMPTY;
        // Only branch 11 uses this, as the false side of its render test.
        boolean falseValue = false;
        Unit unit = Unit.INSTANCE;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (switchIndex) {
            case 0: {
                Function0 action = (Function0) first;
                PanelState panelState = (PanelState) second;
                Function2 content = (Function2) third;
                UiComposer composer = (UiComposer) o;
                // The incoming mask o2 is not read here. A fixed 385 goes through
                // ChangedFlags.update to the callee instead.
                Shared.labeledContent(action, panelState, content, composer, ChangedFlags.update(385));
                return unit;
            }
            case 1: {
                UiModifier modifier = (UiModifier) first;
                MutableValueState state = (MutableValueState) second;
                Function2 content = (Function2) third;
                UiComposer composer = (UiComposer) o;
                int flags = (Integer) o2;
                // Passes false, which lets the composer skip, only when the two low bits are
                // exactly binary 10. For example, masks 2 and 6 give false, while 0, 1 and 3 give
                // true. The low bit is passed along separately as forceFlag.
                boolean shouldRender = (flags & 3) != 2;
                int forceFlag = flags & 1;
                UiComposerImpl impl = (UiComposerImpl) composer;
                if (impl.shouldRender(forceFlag, shouldRender)) {
                    // The empty marker means nothing is stored yet. In that case the StateSetter
                    // is built once and then reused on later runs, because this branch never
                    // checks state for changes.
                    Object remembered = impl.rememberedValue();
                    if (remembered == empty) {
                        remembered = new StateSetter(state, 0);
                        impl.updateRememberedValue(remembered);
                    }
                    UiModifier withCallback = UiHelpers.applyCallback(modifier, (Function1) remembered);
                    MeasureRules measureRules = BoxPolicies.cachedPolicy(UiConstants.boxAlignment, true);
                    int keyHash = Long.hashCode(impl.compoundKeyHash);
                    LocalsMap locals = impl.currentLocals();
                    UiModifier materialized = ComposedModifierKt.materialize(impl, withCallback);
                    impl.startReusableNode();
                    // A node is created only while the composer is inserting. On recomposition the
                    // existing node is reused and the setters below update it.
                    if (impl.inserting) {
                        impl.createNode(nodeFactory);
                    } else {
                        impl.useNode();
                    }
                    Updaters.set(impl, UiConstants.setMeasurePolicy, measureRules);
                    Updaters.set(impl, UiConstants.setLocals, locals);
                    Integer keyHashValue = keyHash;
                    Updaters.set(impl, UiConstants.setKeyHash, keyHashValue);
                    Updaters.markUpdated(impl);
                    Updaters.set(impl, UiConstants.setModifier, materialized);
                    // Content runs after the node's properties are set and before endNode, so
                    // whatever it emits lands inside this node. It receives a mask of 0.
                    content.invoke(impl, Integer.valueOf(0));
                    impl.endNode(true);
                } else {
                    // When skipping, none of the node work runs and the composer jumps to the end
                    // of this group.
                    impl.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                ZoneId zone = (ZoneId) first;
                MutableValueState selectedState = (MutableValueState) second;
                MutableValueState monthState = (MutableValueState) third;
                UiComposer composer = (UiComposer) o;
                int flags = (Integer) o2;
                boolean shouldRender = (flags & 3) != 2;
                int forceFlag = flags & 1;
                UiComposerImpl impl = (UiComposerImpl) composer;
                if (impl.shouldRender(forceFlag, shouldRender)) {
                    VerticalAlign rowAlignment = UiConstants.rowAlignment;
                    // This row holds the leading button, the title and the trailing button. The
                    // month grid is emitted after the row has been closed.
                    RowRules rowRules = RowPolicies.rowPolicy(LayoutHelpers.defaultArrangement, rowAlignment, impl, 48);
                    int keyHash = Long.hashCode(impl.compoundKeyHash);
                    LocalsMap locals = impl.currentLocals();
                    UiModifier materialized = ComposedModifierKt.materialize(impl, EmptyModifier.INSTANCE);
                    impl.startReusableNode();
                    if (impl.inserting) {
                        impl.createNode(nodeFactory);
                    } else {
                        impl.useNode();
                    }
                    Updaters.set(impl, UiConstants.setMeasurePolicy, rowRules);
                    Updaters.set(impl, UiConstants.setLocals, locals);
                    Integer keyHashValue = keyHash;
                    Updaters.set(impl, UiConstants.setKeyHash, keyHashValue);
                    Updaters.markUpdated(impl);
                    Updaters.set(impl, UiConstants.setModifier, materialized);
                    // The leading action is rebuilt whenever monthState reports a change or
                    // nothing is stored yet. StateUpdateAction gets index 1 here and index 2 for
                    // the trailing action.
                    boolean monthChanged = impl.changed(monthState);
                    Object leadingAction = impl.rememberedValue();
                    if (monthChanged || leadingAction == empty) {
                        leadingAction = new StateUpdateAction(monthState, 1);
                        impl.updateRememberedValue(leadingAction);
                    }
                    Widgets.iconButton(1572864, impl, (Function0) leadingAction, Widgets.leadingIcon, null, null, null, false);
                    // The title is formatted from the month state in the app locale, not the
                    // device default.
                    String title = ((LocalDate) monthState.getValue())
                            .format(DateTimeFormatter.ofPattern("MMMM yyyy", AppUi.appLocale()));
                    // Capitalize the first letter of the month title
                    if (title.length() > 0) {
                        // Only the first character is upper-cased, using root rules so the result
                        // does not depend on locale; for example "juin" becomes "Juin". An empty
                        // title is left as it is.
                        String head = String.valueOf(title.charAt(0));
                        String upperHead = head.toUpperCase(Locale.ROOT);
                        title = upperHead + title.substring(1);
                    }
                    TextUi.text(title, new WeightModifier(1.0F, true), 0L, 0L, FontWeights.emphasis, null, 0L, new TextAlignment(3), 0L, 0, false, 0, 0, null, impl,
                            1572864, 0, 261052);
                    boolean monthChangedAgain = impl.changed(monthState);
                    Object trailingAction = impl.rememberedValue();
                    if (monthChangedAgain || trailingAction == empty) {
                        trailingAction = new StateUpdateAction(monthState, 2);
                        impl.updateRememberedValue(trailingAction);
                    }
                    Widgets.iconButton(1572864, impl, (Function0) trailingAction, Widgets.trailingIcon, null, null, null, false);
                    // Closing the row here makes the month grid a sibling of the row, not a child
                    // of it.
                    impl.endNode(true);
                    LocalDate month = (LocalDate) monthState.getValue();
                    LocalDate selected = (LocalDate) selectedState.getValue();
                    // onSelect is rebuilt when selectedState changes. It wraps selectedState in a
                    // StateSetter with index 1, unlike the index 0 setter used in branch 1.
                    boolean selectedChanged = impl.changed(selectedState);
                    Object onSelect = impl.rememberedValue();
                    if (selectedChanged || onSelect == empty) {
                        onSelect = new StateSetter(selectedState, 1);
                        impl.updateRememberedValue(onSelect);
                    }
                    AppUi.monthGrid(month, zone, selected, (Function1) onSelect, impl, 0);
                } else {
                    impl.skipToGroupEnd();
                }
                return unit;
            }
            case 3: {
                ObserverLocation location = (ObserverLocation) first;
                ValueState dateState = (MutableValueState) second;
                ZoneId zone = (ZoneId) third;
                UiComposer composer = (UiComposer) o;
                int flags = (Integer) o2;
                boolean shouldRender = (flags & 3) != 2;
                int forceFlag = flags & 1;
                UiComposerImpl impl = (UiComposerImpl) composer;
                if (impl.shouldRender(forceFlag, shouldRender)) {
                    List entries = CalendarData.entries;
                    // All four events are computed for the year of the date held in dateState.
                    // Each call gets its own first argument and its month: 3, 6, 9 or 12.
                    int year = ((LocalDate) dateState.getValue()).getYear();
                    double latitude = location.latitude;
                    SolarEvent marchEvent = SolarMath.solarTermAt(0.0, year, 3);
                    SolarEvent juneEvent = SolarMath.solarTermAt(90.0, year, 6);
                    SolarEvent septemberEvent = SolarMath.solarTermAt(180.0, year, 9);
                    SolarEvent decemberEvent = SolarMath.solarTermAt(270.0, year, 12);
                    String marchLabel = Intrinsics.areEqual(Locale.getDefault().getLanguage(), "fr")
                            ? "\u00c9quinoxe de mars (d\u00e9but du printemps)" : "March equinox (start of spring)";
                    long marchMillis = marchEvent.epochMillis();
                    LabeledTime march = new LabeledTime(marchLabel, marchMillis);
                    String juneLabel = Intrinsics.areEqual(Locale.getDefault().getLanguage(), "fr")
                            ? "Solstice de juin (d\u00e9but de l'\u00e9t\u00e9)" : "June solstice (start of summer)";
                    long juneMillis = juneEvent.epochMillis();
                    LabeledTime june = new LabeledTime(juneLabel, juneMillis);
                    String septemberLabel = Intrinsics.areEqual(Locale.getDefault().getLanguage(), "fr")
                            ? "\u00c9quinoxe de septembre (d\u00e9but de l'automne)"
                            : "September equinox (start of autumn)";
                    long septemberMillis = septemberEvent.epochMillis();
                    LabeledTime september = new LabeledTime(septemberLabel, septemberMillis);
                    String decemberLabel = Intrinsics.areEqual(Locale.getDefault().getLanguage(), "fr")
                            ? "Solstice de d\u00e9cembre (d\u00e9but de l'hiver)"
                            : "December solstice (start of winter)";
                    LabeledTime[] eventArray = new LabeledTime[4];
                    eventArray[0] = march;
                    eventArray[1] = june;
                    eventArray[2] = september;
                    long decemberMillis = decemberEvent.epochMillis();
                    eventArray[3] = new LabeledTime(decemberLabel, decemberMillis);
                    Iterable events = Widgets.listOf(eventArray);
                    // Season names depend on the hemisphere
                    List seasonNames = latitude >= 0.0
                            ? Widgets.listOf(new String[]{Updaters.resourceString(new Object[0], R.string.season_spring_march), Updaters.resourceString(new Object[0], R.string.season_summer_june),
                            Updaters.resourceString(new Object[0], R.string.season_autumn_september), Updaters.resourceString(new Object[0], R.string.season_winter_december)})
                            : Widgets.listOf(new String[]{Updaters.resourceString(new Object[0], R.string.season_autumn_march), Updaters.resourceString(new Object[0], R.string.season_winter_june),
                            Updaters.resourceString(new Object[0], R.string.season_spring_september), Updaters.resourceString(new Object[0], R.string.season_summer_december)});
                    // A latitude of exactly 0 takes the first list. Row i pairs season name i with
                    // event i's time; for example, at a negative latitude the June event at index
                    // 1 gets the winter-June string.
                    int capacity = CollectionsKt.collectionSizeOrDefault(events, 10);
                    ArrayList rows = new ArrayList<>(capacity);
                    int index = 0;
                    for (Object item : events) {
                        int next = index + 1;
                        // index can only be negative after an int overflow, and that case is
                        // reported before seasonNames.get runs.
                        if (index < 0) {
                            Widgets.throwIndexOverflow();
                            throw null;
                        }
                        LabeledTime event = (LabeledTime) item;
                        Object seasonName = seasonNames.get(index);
                        Long millis = event.millis;
                        rows.add(new ValuePair(seasonName, millis));
                        index = next;
                    }
                    int size = rows.size();
                    int position = 0;
                    while (position < size) {
                        Object item = rows.get(position);
                        position++;
                        ValuePair row = (ValuePair) item;
                        String name = (String) row.first;
                        // Each time is shown in the branch's zone, formatted "d MMM, HH:mm" in the
                        // app locale: day, short month name and 24-hour time.
                        String when = Instant.ofEpochMilli(((Number) row.second).longValue()).atZone(zone)
                                .format(DateTimeFormatter.ofPattern("d MMM, HH:mm", AppUi.appLocale()));
                        AppUi.eventRow(name, when, impl, 0);
                    }
                } else {
                    impl.skipToGroupEnd();
                }
                return unit;
            }
            case 4:
                // Branches 4, 5, 8 and 9 pass the mask o2 through unchanged and return the
                // callee's result.
                return ButtonsKt.textButton((ButtonStyle) first, (ButtonAction) second, (String) third, (UiComposer) o, (Integer) o2);
            case 5:
                // Here second holds the style and third the content, so the argument order differs
                // from the field order.
                return ButtonsKt.clickableBox((ButtonAction) first, (Function2) third, (ButtonStyle) second, (UiComposer) o, (Integer) o2);
            case 6: {
                ContentPadding padding = (ContentPadding) first;
                ContentStyle style = (ContentStyle) second;
                Function2 content = (Function2) third;
                UiComposer composer = (UiComposer) o;
                Scaffolds.styledContent(padding, style, content, composer, ChangedFlags.update(1));
                return unit;
            }
            case 7: {
                UiModifier modifier = (UiModifier) first;
                SectionStyle style = (SectionStyle) second;
                Function2 content = (Function2) third;
                UiComposer composer = (UiComposer) o;
                AppUi.section(modifier, style, content, composer, ChangedFlags.update(385));
                return unit;
            }
            case 8:
                return InfoGlanceWidget.renderContent((WidgetData) first, (Context) second, (InfoGlanceWidget) third, (UiComposer) o, (Integer) o2);
            case 9:
                return InfoGlanceWidget.renderSizedContent((WidgetSize) first, (WidgetData) second, (InfoGlanceWidget) third, (UiComposer) o, (Integer) o2);
            case 10: {
                TaskScope scope = (TaskScope) first;
                FlingTarget target = (FlingTarget) second;
                MotionSpec spec = (MotionSpec) third;
                float value = (Float) o;
                // The Float argument becomes the FlingTask's value, and the task is launched in
                // the captured scope. This branch does not read o2.
                ComposeSupport.launch(scope, null, null, new FlingTask(value, target, spec, null), 3);
                return unit;
            }
            case 11: {
                FormModel form = (FormModel) first;
                Navigation navigation = (Navigation) second;
                MutableValueState state = (MutableValueState) third;
                UiComposer composer = (UiComposer) o;
                int flags = (Integer) o2;
                boolean shouldRender = (flags & 3) != 2 ? true : falseValue;
                int forceFlag = flags & 1;
                UiComposerImpl impl = (UiComposerImpl) composer;
                if (impl.shouldRender(forceFlag, shouldRender)) {
                    // The click action is rebuilt when the form or navigation instance changes,
                    // but not when only state changes. It therefore keeps the state object it was
                    // built with until one of the other two changes.
                    boolean inputsChanged = impl.changedInstance(form) | impl.changedInstance(navigation);
                    Object onClick = impl.rememberedValue();
                    if (inputsChanged || onClick == empty) {
                        onClick = new SubmitAction(form, navigation, state);
                        impl.updateRememberedValue(onClick);
                    }
                    Widgets.iconButton(1572864, impl, (Function0) onClick, AppIcons.actionIcon, null, null, null, false);
                } else {
                    impl.skipToGroupEnd();
                }
                return unit;
            }
            case 12: {
                ListSource source = (ListSource) second;
                Function0 onDismiss = (Function0) first;
                List items = (List) third;
                UiComposer composer = (UiComposer) o;
                // This branch ignores o2 and passes a fixed 1 through ChangedFlags.update;
                // branches 6, 14 and 15 do the same.
                ItemListUi.itemList(source, onDismiss, items, composer, ChangedFlags.update(1));
                return unit;
            }
            case 13: {
                FloatAccumulator accumulator = (FloatAccumulator) first;
                ScrollLogic logic = (ScrollLogic) second;
                ScrollHost host = (ScrollHost) third;
                float value = (Float) o;
                // Scroll by the part of the delta not yet consumed
                long offset = logic.toOffset(logic.reverseIfNeeded(value - accumulator.consumed));
                ScrollLogic hostLogic = host.logic;
                // Example with no reversal: a total delta of 30 with 10 already consumed scrolls
                // by 20. If the host consumes all 20, consumed becomes 30, and a repeat call with
                // 30 scrolls by 0.
                float consumed = logic.reverseIfNeeded(logic.toFloat(hostLogic.performScroll(hostLogic.scrollScope, offset, 1)));
                accumulator.consumed += consumed;
                return unit;
            }
            case 14: {
                ScreenModel model = (ScreenModel) first;
                List items = (List) second;
                UiPalette palette = (UiPalette) third;
                UiComposer composer = (UiComposer) o;
                UiHelpers.entryList(model, items, palette, composer, ChangedFlags.update(1));
                return unit;
            }
            case 15: {
                ScreenModel model = (ScreenModel) first;
                ZoneId zone = (ZoneId) second;
                UiPalette palette = (UiPalette) third;
                UiComposer composer = (UiComposer) o;
                UiHelpers.zoneSection(model, zone, palette, composer, ChangedFlags.update(1));
                return unit;
            }
            default: {
                WindowController controller = (WindowController) first;
                HostContent hostContent = (HostContent) second;
                Function2 content = (Function2) third;
                UiComposer composer = (UiComposer) o;
                int flags = (Integer) o2;
                boolean shouldRender = (flags & 3) != 2;
                int forceFlag = flags & 1;
                UiComposerImpl impl = (UiComposerImpl) composer;
                if (impl.shouldRender(forceFlag, shouldRender)) {
                    ComposeHost hostView = controller.hostView;
                    // Both effects are rebuilt when the controller instance changes and differ
                    // only by index 0 or 1. They are launched in that order, with hostView passed
                    // alongside, before the host content renders.
                    boolean controllerChanged = impl.changedInstance(controller);
                    Object firstEffect = impl.rememberedValue();
                    if (controllerChanged || firstEffect == empty) {
                        firstEffect = new HostEffect(controller, null, 0);
                        impl.updateRememberedValue(firstEffect);
                    }
                    AppUi.launchedEffect(impl, (Function2) firstEffect, hostView);
                    boolean controllerChangedAgain = impl.changedInstance(controller);
                    Object secondEffect = impl.rememberedValue();
                    if (controllerChangedAgain || secondEffect == empty) {
                        secondEffect = new HostEffect(controller, null, 1);
                        impl.updateRememberedValue(secondEffect);
                    }
                    AppUi.launchedEffect(impl, (Function2) secondEffect, hostView);
                    // The captured content renders through hostContent on the controller's host
                    // view, with a mask of 0.
                    hostContent.render(hostView, content, impl, 0);
                } else {
                    impl.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
