/*
 * Holds unrelated static helpers plus five abstract hooks for subclasses, and none of the static
 * helpers call those hooks. The parsers turn delimited text lines into shape or bounds objects and
 * drop lines that are too short. The index checks share outOfBoundsMessage for their wording. The
 * coercion overloads clamp numbers into closed ranges. The composable functions all follow one
 * shape: open a restart group, build change bits from their arguments, then either emit UI or
 * skip, and finally register a lambda so the runtime can re-run them with the same arguments. The
 * SlotTable writers address slots relative to the group on top of that table's group stack.
 */
package unnamed;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class ViewUtils {

    /**
     * Splits each line on ';' and needs at least five fields: two strings, two floats and a
     * '|'-separated list of point groups, where each group is a comma-separated list of "x y"
     * pairs. For example, "a;b;1;2;0 0,1 1|" yields ParsedShape("a", "b", 1f, 2f, [[0, 0, 1, 1]]).
     * A malformed number is not caught here, so Float.parseFloat's NumberFormatException reaches
     * the caller.
     */
    public static ArrayList parseShapeRecords(List lines) {
        ArrayList result = new ArrayList();
        for (Object line : lines) {
            List parts = StringsKt.split((String) line, new char[]{';'}, false, 0);
            ParsedShape shape;
            // Lines with fewer than five fields become null and are skipped at the end of the
            // loop. Fields past the fifth are ignored.
            if (parts.size() < 5) {
                shape = null;
            } else {
                Iterable pointsList = StringsKt.split((CharSequence) parts.get(4), new char[]{'|'}, false, 0);
                ArrayList pointsListNonBlank = new ArrayList();
                for (Object p : pointsList) {
                     Object it = p;
                     // Blank groups are dropped, so a trailing '|' or a "||" adds no empty array
                     // to the result.
                     if (!StringsKt.isBlank((String) it)) {
                          pointsListNonBlank.add(p);
                     }
                }
                ArrayList outerList = new ArrayList(CollectionsKt.collectionSizeOrDefault(pointsListNonBlank, 10));
                for (Object groupStr : pointsListNonBlank) {
                    Iterable points = StringsKt.split((String) groupStr, new char[]{','}, false, 0);
                    ArrayList pointsList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(points, 10));
                    for (Object itm : points) {
                        // Each point is trimmed and split on a single space. Only its first two
                        // tokens are read below, so a third token is ignored and a point with just
                        // one token fails with an index error.
                        pointsList2.add(StringsKt.split(StringsKt.trim((String) itm).toString(), new char[]{' '}, false, 0));
                    }
                    // The coordinates are interleaved as x0, y0, x1, y1 and so on. i / 2 picks the
                    // point and i % 2 picks x or y; for example, i = 3 reads point 1, token 1,
                    // which is y1.
                    final int size = pointsList2.size() * 2;
                    float[] floats = new float[size];
                    for (int i = 0; i < size; i++) {
                        floats[i] = Float.parseFloat((String)((List) pointsList2.get(i / 2)).get(i % 2));
                    }
                    outerList.add(floats);
                }
                // Fields 0 and 1 pass through as strings, and fields 2 and 3 are parsed as floats
                // in that order.
                shape = new ParsedShape((String) parts.get(0), (String) parts.get(1), Float.parseFloat((String) parts.get(2)), Float.parseFloat((String) parts.get(3)), outerList);
            }
            if (shape != null) result.add(shape);
        }
        return result;
    }

    /**
     * Splits each line on ',' and needs at least four values, which are read in the order left,
     * right, top, bottom. An optional fifth value becomes the description, and a blank one becomes
     * null. For example, "0,10,0,5, " yields ParsedBounds(0, 10, 0, 5, null), while "0,x,0,5" is
     * dropped. Lines with fewer than four values are dropped too.
     */
    public static ArrayList parseBoundsRecords(List lines) {
        ArrayList result = new ArrayList();
        for (Object line : lines) {
            Object bounds = null;
            List values = StringsKt.split((String) line, new char[]{','}, false, 0);
            if (values.size() >= 4) {
                Object parsed;
                // Any Throwable from parsing is caught and wrapped, so a bad number silently drops
                // that line instead of aborting the whole list.
                try {
                    float left = Float.parseFloat((String) values.get(0));
                    float right = Float.parseFloat((String) values.get(1));
                    float top = Float.parseFloat((String) values.get(2));
                    float bottom = Float.parseFloat((String) values.get(3));
                    String desc = (String) CollectionsKt.getOrNull(values, 4);
                    Object descOrNull = null;
                    if (desc != null) {
                        final String it = desc;
                        boolean blank = false;
                        if (StringsKt.isBlank(it)) {
                            blank = true;
                        }
                        if (!blank) {
                            descOrNull = desc;
                        }
                    }
                    parsed = new ParsedBounds(left, right, top, bottom, (String) descOrNull);
                } catch (Throwable throwable) {
                    parsed = new ParseFailure(throwable);
                }
                Object bounds2 = parsed;
                // Only a successful parse replaces the null, so a ParseFailure leaves bounds null
                // and the line is not added.
                if (!(bounds2 instanceof ParseFailure)) {
                    bounds = bounds2;
                }
                bounds = (ParsedBounds) bounds;
            }
            if (bounds != null) {
                result.add(bounds);
            }
        }
        return result;
    }

    public static final ProgressData resolveColorScheme(ColorSchemeConfig config, Context context, int seed) {
        config.getClass();
        ColorSchemeMode mode = config.mode;
        context.getClass();
        // Masks uiMode with 48 (the night-mode bits) and treats 32 (night mode on) as dark.
        boolean isDark = (context.getResources().getConfiguration().uiMode & 48) == 32;
        ThemeMode themeMode = null;
        // Maps the mode's ordinal to a ThemeMode: 0 is SYSTEM, 1 is LIGHT, 2 is DARK and 3 is
        // AMOLED, while ordinal 4 reuses DARK. Any other ordinal goes to Failures.unreachable and
        // the method returns null.
        switch (mode.ordinal()) {
            case 0:
                themeMode = ThemeMode.SYSTEM;
                break;
            case 1:
                themeMode = ThemeMode.LIGHT;
                break;
            case 2:
                themeMode = ThemeMode.DARK;
                break;
            case 3:
                themeMode = ThemeMode.AMOLED;
                break;
            case 4:
                themeMode = ThemeMode.DARK;
                break;
            default:
                Failures.unreachable();
                return null;
        }
        // A seed set in the config takes precedence over the seed argument.
        ColorScheme scheme = ThemeFactory.createScheme(themeMode, config.seed != null ? config.seed : seed, isDark);
        long primary = config.primaryOverride != null ? ColorKt.Color(config.primaryOverride) : scheme.primary;
        // TRANSPARENT mode forces alpha to zero. Otherwise alphaPercent is scaled to 0..1, so 80
        // gives 0.8. This factor then multiplies the primary color's own alpha: an opaque primary
        // at 80 ends up at alpha 0.8.
        float alpha = mode == ColorSchemeMode.TRANSPARENT ? 0.0f : config.alphaPercent / 100.0f;
        long surface = config.surfaceOverride != null ? ColorKt.Color(config.surfaceOverride) : scheme.surfaceColor;
        // The fourth value is the surface color at a fixed alpha of 0.72, whether the surface came
        // from the override or from the scheme.
        return new ProgressData(
            scheme,
            FloatUtils.applyAlpha(FloatUtils.alphaOf(primary) * alpha, primary),
            surface,
            FloatUtils.applyAlpha(0.72f, surface),
            scheme.onSurface,
            scheme.onSurfaceVariant,
            config.lineWidth,
            config.cornerRadius,
            config
        );
    }

    /**
     * Scans the registry's node-to-holder map and removes only the first entry whose key id
     * matches, so later entries with the same id stay. When no key matches, nothing is removed and
     * the check below is not reached.
     */
    public static final void removeHolderById(LayoutHolderRegistry registry, int id) {
        Map map = registry.getLayoutNodeToHolder();
        Iterator iterator = map.entrySet().iterator();
        Object entry = null;
        do {
            // The loop ends either when entries run out or through the break after a removal.
            // Calling iterator.remove keeps the removal valid during iteration.
            if (!iterator.hasNext()) break;
            Object entry2 = iterator.next();
            if (((LayoutNodeKey) ((Map.Entry) entry2).getKey()).id == id) {
                entry = entry2;
                iterator.remove();
                break;
            }
        } while (true);
        Map.Entry entry3 = (Map.Entry) entry;
        if (entry3 != null && entry3.getValue() != null) {
            Preconditions.checkState();
        }
    }

    /**
     * index is relative to the current group: the base is slotIndex minus the slotCount of the
     * group on top of groupStack. For example, slotIndex 10 with slotCount 3 gives base 7, so
     * index 1 writes slots[8]. At least one group must be open, because groupCount 0 would read
     * groupStack[-1].
     */
    public final static void setSlot(SlotTable slotTable, int index, Object value) {
        int baseIndex = slotTable.slotIndex - slotTable.groupStack[slotTable.groupCount - 1].slotCount;
        slotTable.slots[baseIndex + index] = value;
    }

    /**
     * Uses the same group-relative base as setSlot and writes both values into one slots array.
     * Neither index is checked against the group's slotCount.
     */
    public static final void setSlotPair(SlotTable slotTable, int index1, Object value1, int index2, Object value2) {
        int baseIndex = slotTable.slotIndex - slotTable.groupStack[slotTable.groupCount - 1].slotCount;
        Object[] array = slotTable.slots;
        array[baseIndex + index1] = value1;
        array[baseIndex + index2] = value2;
    }

    /**
     * Keeps the range's first and last values and replaces its step with 2, or with -2 when the
     * original step is not positive, so the direction sign is kept.
     */
    public static IntProgression toProgressionSteps(IntRange range) {
        range.getClass();
        int n1 = range.first;
        int i = range.last;
        int n = -2;
        if (range.step > 0) {
            n = 2;
        }
        return new IntProgression(n1, i, n);
    }

    /**
     * Maps role codes 0, 1, 3, 5, 6 and 7 to framework widget class names. Codes 2 and 4,
     * negatives and anything above 7 return null.
     */
    public static final String widgetClassName(int role) {
        if (role == 0) {
            return "android.widget.Button";
        }
        if (role == 1) {
            return "android.widget.CheckBox";
        }
        if (role == 3) {
            return "android.widget.RadioButton";
        }
        if (role == 5) {
            return "android.widget.ImageView";
        }
        if (role == 6) {
            return "android.widget.Spinner";
        }
        if (role != 7) {
            return null;
        }
        return "android.widget.NumberPicker";
    }

    /**
     * Builds the half-open range [start, end) as a closed range ending at end - 1; for example,
     * (2, 5) gives 2..4. When start >= end, last is below first.
     */
    public static IntRange untilRange(int start, int end) {
        // end == Integer.MIN_VALUE would wrap end - 1 around to Integer.MAX_VALUE, so that case
        // returns the empty range instead.
        if (end <= Integer.MIN_VALUE) {
            IntRange empty = IntRange.EMPTY;
            return IntRange.EMPTY;
        }
        return new IntRange(start, end - 1, 1);
    }

    /**
     * Accepts 0 <= index < size and otherwise throws IndexOutOfBoundsException with a message
     * naming the violated bound. For example, index 5 with size 5 gives "index (5) must be less
     * than size (5)".
     */
    public static void checkElementIndex(int index, int size) {
        String msg;
        if (index < 0 || index >= size) {
            if (index < 0) {
                msg = StringFormatter.format("%s (%s) must not be negative", "index", index);
            } else {
                // A negative size is reported through Preconditions.fail as a negative-size
                // message instead of the index message.
                if (size < 0) {
                    Preconditions.fail(MessageFormatter.concat(size, "negative size: "));
                    return;
                }
                msg = StringFormatter.format("%s (%s) must be less than size (%s)", "index", index, size);
            }
            throw new IndexOutOfBoundsException(msg);
        }
    }

    /**
     * Position checks allow index == size, the slot just past the last element, so the valid range
     * is 0..size inclusive.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            Failures.fail(outOfBoundsMessage(index, size, "index"));
        }
    }

    /**
     * Requires 0 <= start <= end <= size. The message blames start first, then end, and only then
     * their order. For example, start 3, end 2, size 5 passes both bound checks and gives "end
     * index (2) must not be less than start index (3)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        String msg;
        if (start < 0 || end < start || end > size) {
            if (start < 0 || start > size) {
                msg = outOfBoundsMessage(start, size, "start index");
            } else if (end < 0 || end > size) {
                msg = outOfBoundsMessage(end, size, "end index");
            } else {
                msg = StringFormatter.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start));
            }
            throw new IndexOutOfBoundsException(msg);
        }
    }

    /**
     * Callers reach this only after a bound has failed, so a non-negative index here means it is
     * too large. A negative size goes to Preconditions.fail and null is returned.
     */
    public static String outOfBoundsMessage(int index, int size, String desc) {
        if (index < 0) {
            return StringFormatter.format("%s (%s) must not be negative", desc, index);
        }
        if (size >= 0) {
            return StringFormatter.format("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
        Preconditions.fail(MessageFormatter.concat(size, "negative size: "));
        return null;
    }

    public static final void ThemedContent(final ThemeState themeState, final Function0 content, final List fonts, Composer composer, final int $changed) {
        content.getClass();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-2006537436);
        // Each parameter gets a pair of change bits: 4 or 2 for themeState, 32 or 16 for content
        // and 256 or 128 for fonts, meaning changed or unchanged. These are ORed with the caller's
        // $changed bits.
        int $dirty = (composerImpl.changed(themeState) ? 4 : 2) | $changed | (composerImpl.changedInstance(content) ? 32 : 16) | (composerImpl.changedInstance(fonts) ? 256 : 128);
        // 147 masks bit 0 and the three "unchanged" bits. The group runs unless the masked value
        // is exactly 146, which means all three parameters are unchanged and bit 0 is clear.
        if (composerImpl.shouldExecute(($dirty & 1), ($dirty & 147) != 146)) {
            final Context context = (Context) composerImpl.consume(LocalContext.INSTANCE);
            // Hosts content inside a scaffold slot. A second slot lambda captures themeState, the
            // Context read from LocalContext and the fonts.
            Surface.scaffold(null, ThemeFactory.composableLambda(-402431264, new LambdaWrapper(content, 4, (byte) 0), composerImpl), null, null, null, 0, 0L, 0L, null, ThemeFactory.composableLambda(895650933, new ItemLambda(themeState, context, fonts, 0), composerImpl), composerImpl, 805306416, 509);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = composerImpl.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart lambda holds the same three arguments and the original $changed, so the
            // runtime can re-invoke this function on its own when the group is invalidated.
            endRestartGroup.block = new ThemedLambda(themeState, content, fonts, $changed);
        }
    }

    public static final void SettingsSection(SettingsState state, Composer composer, int i) {
        int $dirty;
        ComposerImpl $composer = (ComposerImpl) composer;
        $composer.startRestartGroup(-1345662305);
        // Only one parameter is tracked: 4 if state changed, 2 if not. The skip test below masks
        // with 3 and skips only on the value 2.
        $dirty = i | ($composer.changedInstance(state) ? 4 : 2);
        if ($composer.shouldExecute($dirty & 1, ($dirty & 3) != 2)) {
            // The coroutine scope is created only while the slot still holds the Empty sentinel,
            // so the same scope survives recompositions and is shared by both option rows.
            Object it = $composer.rememberedValue();
            if (it == ComposerEmpty.Empty) {
                it = EffectsKt.rememberCoroutineScope($composer);
                $composer.updateRememberedValue(it);
            }
            CoroutineScope scope = (CoroutineScope) it;
            // Collects the state's flow into a MutableState, starting from an EmptyInitial value
            // until the flow emits. Both option lambdas read from this state.
            MutableState value = ResourcesKt.collectAsState((Flow) state.flow, new EmptyInitial(), $composer, 0, 2);
            SectionTitle(Strings.stringResource($composer, R.string.settings_appearance), $composer, 0);
            String text = Strings.stringResource($composer, R.string.settings_theme);
            ModifierCompanion modifier = ModifierCompanion.INSTANCE;
            Modifier modifier2$iv = PaddingModifiers.padding(modifier, 16.0f, 4.0f);
            Text.text(text, modifier2$iv, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ThemeColors) $composer.consume(ThemeLocals.LocalThemeColors)).textColor, $composer, 48, 0, 131068);
            // First option row: SettingsLambda variant 0 gets the shared scope, state and
            // collected value.
            UiHelpers.flowRow(PaddingModifiers.paddingTop(modifier, 16.0f, 0.0f, 2), new CardConfig(8.0f, new Failures(3)), null, null, 0, 0, ThemeFactory.composableLambda(-824159036, new SettingsLambda(scope, state, value, 0), $composer), $composer, 1572918, 60);
            String text2 = Strings.stringResource($composer, R.string.settings_accent);
            Modifier modifier2$iv2 = PaddingModifiers.paddingAll(modifier, 16.0f, 12.0f, 16.0f, 4.0f);
            Text.text(text2, modifier2$iv2, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ThemeColors) $composer.consume(ThemeLocals.LocalThemeColors)).textColor, $composer, 0, 0, 131068);
            Modifier modifier2$iv3 = PaddingModifiers.paddingTop(modifier, 16.0f, 0.0f, 2);
            // Second option row, variant 1, built from the same inputs. It passes spacing configs
            // in two argument positions, where the first row passes only one.
            UiHelpers.flowRow(modifier2$iv3, new CardConfig(12.0f, new Failures(3)), new CardConfig(12.0f, new Failures(3)), null, 0, 0, ThemeFactory.composableLambda(1215646459, new SettingsLambda(scope, state, value, 1), $composer), $composer, 1573302, 56);
            UiHelpers.divider($composer, 0);
        } else {
            $composer.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            // Re-invocation captures state and the original change bits i.
            endRestartGroup.block = new PartialLambda(state, i, 20);
        }
    }

    public static final void ImagePickerSection(ImagePickerState pickerState, Composer composer, int $changed) {
        pickerState.getClass();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(1494155536);
        // Change bits are 4 or 2 for pickerState, and the skip test masks with 19 and skips only
        // on 18.
        int $dirty = (composerImpl.changedInstance(pickerState) ? 4 : 2) | $changed;
        if (composerImpl.shouldExecute(($dirty & 1), ($dirty & 19) != 18)) {
            final Context context = (Context) composerImpl.consume(LocalContext.INSTANCE);
            Object it = composerImpl.rememberedValue();
            if (it == ComposerEmpty.Empty) {
                it = EffectsKt.rememberCoroutineScope(composerImpl);
                composerImpl.updateRememberedValue(it);
            }
            CoroutineScope scope = (CoroutineScope) it;
            Object uriState = composerImpl.rememberedValue();
            if (uriState == ComposerEmpty.Empty) {
                // A nullable Uri state remembered once. While it holds a Uri, the preview dialog
                // further down is shown.
                uriState = SnapshotKt.mutableStateOf(null);
                composerImpl.updateRememberedValue(uriState);
            }
            final MutableState imagePreviewUri$delegate = (MutableState) uriState;
            ProducerHolder producer = new ProducerHolder(0);
            // The non-short-circuit | makes all three changedInstance calls run on every pass, in
            // the same order. Short-circuiting would skip later calls and shift what they compare
            // against. When any input changes, the export action is rebuilt so it captures the
            // current scope, context and state.
            boolean inputsChanged = composerImpl.changedInstance(scope) | composerImpl.changedInstance(pickerState) | composerImpl.changedInstance(context);
            Object exportResult = composerImpl.rememberedValue();
            if (inputsChanged || exportResult == ComposerEmpty.Empty) {
                exportResult = new ZipExportAction(scope, context, pickerState, 15);
                composerImpl.updateRememberedValue(exportResult);
            }
            // Launcher for producer 0, whose result goes to the export action.
            StateValue sv = Inputs.rememberLauncher(producer, (Function1) exportResult, composerImpl, 0);
            ProducerHolder producer2 = new ProducerHolder(1);
            Object importResult = composerImpl.rememberedValue();
            if (importResult == ComposerEmpty.Empty) {
                importResult = new ImageLambda(imagePreviewUri$delegate, 6);
                composerImpl.updateRememberedValue(importResult);
            }
            // Launcher for producer 1. Its callback is remembered once, and it receives the
            // delegate backing the preview Uri.
            final StateValue sv2 = Inputs.rememberLauncher(producer2, (Function1) importResult, composerImpl, 48);
            SectionTitle(Strings.stringResource(composerImpl, R.string.settings_backup), composerImpl, 0);
            boolean svChanged = composerImpl.changedInstance(sv);
            Object exportLaunch = composerImpl.rememberedValue();
            // The click action is rebuilt whenever the launcher instance changes, so a click
            // always uses the current launcher.
            if (svChanged || exportLaunch == ComposerEmpty.Empty) {
                exportLaunch = new LaunchAction(sv, 0);
                composerImpl.updateRememberedValue(exportLaunch);
            }
            Function0 onPick = (Function0) exportLaunch;
            Modifier modifier3$iv = UiHelpers.clickable(ModifierCompanion.INSTANCE, false, null, onPick, 15);
            ImageStrip.item(Inputs.pickerIcon, modifier3$iv, Inputs.pickerLabel, Inputs.pickerTint, null, null, composerImpl, 27654, 484);
            boolean sv2Changed = composerImpl.changedInstance(sv2);
            Object importLaunch = composerImpl.rememberedValue();
            if (sv2Changed || importLaunch == ComposerEmpty.Empty) {
                importLaunch = new LaunchAction(sv2, 1);
                composerImpl.updateRememberedValue(importLaunch);
            }
            Function0 onClick = (Function0) importLaunch;
            Modifier modifier$iv = UiHelpers.clickable(ModifierCompanion.INSTANCE, false, null, onClick, 15);
            ImageStrip.item(Inputs.galleryIcon, modifier$iv, Inputs.galleryLabel, Inputs.galleryTint, null, null, composerImpl, 27654, 484);
            Uri value = (Uri) imagePreviewUri$delegate.getValue();
            // The two branches open replace groups with different keys, so showing or hiding the
            // dialog does not disturb the slots of the other branch. The endGroup after the branch
            // closes whichever group was opened.
            if (value == null) {
                composerImpl.startReplaceGroup(-651865466);
            } else {
                composerImpl.startReplaceGroup(-651865465);
                Object dismiss = composerImpl.rememberedValue();
                if (dismiss == ComposerEmpty.Empty) {
                    dismiss = new UpdateLambda(imagePreviewUri$delegate, 14);
                    composerImpl.updateRememberedValue(dismiss);
                }
                Function0 showDialog = (Function0) dismiss;
                // The dialog content captures the scope, pickerState, current Uri, context and the
                // preview state.
                ThemeFactory.showDialog(showDialog, ThemeFactory.composableLambda(-1989754097, new ImageLambdaPreview(scope, pickerState, value, context, imagePreviewUri$delegate), composerImpl), null, ThemeFactory.composableLambda(-1480975283, new DismissLambda(imagePreviewUri$delegate, 2), composerImpl), Inputs.dialogTitle, Inputs.dialogText, null, 0L, 0L, 0L, 0L, null, composerImpl, 1772598, 16276);
            }
            composerImpl.endGroup(false);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = composerImpl.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new PartialLambda(pickerState, $changed, 19);
        }
    }

    public static final void SectionTitle(String title, Composer $composer, int $changed) {
        title.getClass();
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        composerImpl.startRestartGroup(-872998531);
        int $dirty2 = $changed;
        // Sets change bit 4 when the title changed and 2 when it did not. $dirty2 & 14 then passes
        // the title's bits through to Text.
        if (composerImpl.changed(title)) {
            $dirty2 |= 4;
        } else {
            $dirty2 |= 2;
        }
        if (composerImpl.shouldExecute($dirty2 & 1, ($dirty2 & 3) != 2)) {
            // The text style comes from the theme colors local and the color from the accent
            // local, so both follow whichever values the enclosing providers supply.
            TextStyle textStyle = ((ThemeColors) composerImpl.consume(ThemeLocals.LocalThemeColors)).title;
            long j = ((Color) composerImpl.consume(AccentLocals.LocalAccent)).value;
            Modifier modifier = PaddingModifiers.paddingAll(ModifierCompanion.INSTANCE, 16.0f, 20.0f, 16.0f, 4.0f);
            Text.text(title, modifier, j, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composerImpl, $dirty2 & 14, 0, 131064);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = composerImpl.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new TitleLambda(title, $changed);
        }
    }

    public static final void InfoCard(String message, Function0 action, Function2 color, Composer $composer, int $changed, int $default) {
        message.getClass();
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        composerImpl.startRestartGroup(1312196189);
        int $dirty = (composerImpl.changed(message) ? 4 : 2) | $changed;
        int $dirty2;
        // $default bit 2 marks action as omitted and bit 4 marks color as omitted. An omitted
        // parameter gets its fixed "unchanged" bits (48 or 384) rather than a comparison.
        if ((($default & 2) != 0)) {
             $dirty2 = $dirty | 48;
        } else {
             $dirty2 = $dirty | (composerImpl.changedInstance(action) ? 32 : 16);
        }
        if ((($default & 4) != 0)) {
             $dirty2 |= 384;
        } else if ((($changed & 384) == 0)) {
             $dirty2 |= composerImpl.changedInstance(color) ? 256 : 128;
        }
        if (composerImpl.shouldExecute(($dirty2 & 1), ($dirty2 & 147) != 146)) {
            // Defaults are filled in only inside the executing branch: a missing action becomes
            // null and a missing color becomes Inputs.defaultFold.
            if ((($default & 2) != 0)) {
                 action = null;
            }
            if ((($default & 4) != 0)) {
                 color = Inputs.defaultFold;
            }
            Card.listItem(ThemeFactory.composableLambda(-569462751, new TitleLambda(message, 1, (byte) 0), composerImpl), null, ThemeFactory.composableLambda(-1276059357, new LambdaWrapper(action, 3, (byte) 0), composerImpl), ThemeFactory.composableLambda(2044709196, new GenericLambda(color, 7), composerImpl), 0.0f, null, null, composerImpl, 3462, 242);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = composerImpl.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart lambda keeps the resolved action and color along with the original
            // $changed and $default.
            endRestartGroup.block = new InfoCardLambda(message, action, color, $changed, $default, 3);
        }
    }

    public static final void ConfigurableItem(final String primary, ModifierElement secondary, ItemData uri, int ico, Composer $composer, final int $changed, final int $default) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        composerImpl.startRestartGroup(-192911377);
        int $dirty = (composerImpl.changed(primary) ? 4 : 2) | $changed;
        // secondary is compared only when it was supplied ($default bit 2 clear). uri has no
        // default bit and is always compared.
        int $dirty2 = ((($default & 2) != 0) ? $dirty | 48 : $dirty | (composerImpl.changed(secondary) ? 32 : 16)) | (composerImpl.changed(uri) ? 256 : 128);
        if ((($default & 8) != 0)) {
             $dirty2 |= 3072;
        } else if ((($changed & 3072) == 0)) {
             $dirty2 |= (composerImpl.changedInt(ico) ? 2048 : 1024);
        }
        // 1171 masks bit 0 and the "unchanged" bits of all four parameters. The function skips
        // only when all four are unchanged and the composer allows skipping.
        if (($dirty2 & 1171) == 1170 && composerImpl.getSkipping()) {
            composerImpl.skipToGroupEnd();
        } else {
            composerImpl.startDefaults();
            // When $changed bit 0 is set and the defaults are still valid, the default values are
            // left as they are. Otherwise an omitted secondary becomes ModifierElements.Companion
            // and an omitted ico becomes Integer.MAX_VALUE.
            if (($changed & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
                composerImpl.skipToGroupEnd();
            } else {
                if (($default & 2) != 0) {
                    secondary = ModifierElements.Companion;
                }
                if (($default & 8) != 0) {
                    ico = Integer.MAX_VALUE;
                }
            }
            composerImpl.endDefaults();
            composerImpl.startReplaceableGroup(1849434622);
            // The node factory, ItemState.INSTANCE, is remembered once in its own replaceable
            // group.
            Object it = composerImpl.rememberedValue();
            if (it == ComposerEmpty.Empty) {
                it = ItemState.INSTANCE;
                composerImpl.updateRememberedValue(it);
            }
            composerImpl.endGroup(false);
            Function0 content = (Function0) it;
            composerImpl.startReplaceableGroup(-1115894518);
            composerImpl.startReplaceableGroup(1886828752);
            // The composer's applier must be an Applier, or invalidApplier is called before the
            // node is created.
            if (!(composerImpl.applier instanceof Applier)) {
                Composables.invalidApplier();
                throw null;
            }
            composerImpl.createNode();
            // ItemFactory builds the node only while inserting. Otherwise the existing node's
            // group is passed over and kept.
            if (composerImpl.inserting) {
                composerImpl.apply(new ItemFactory(content, 3));
            } else {
                composerImpl.skipCurrentGroup();
            }
            // Sets the primary, secondary and uri properties on the node through ItemUpdater
            // variants 17, 18 and 19.
            Updater.set(composerImpl, new ItemUpdater(17), primary);
            Updater.set(composerImpl, new ItemUpdater(18), secondary);
            Updater.set(composerImpl, new ItemUpdater(19), uri);
            ItemUpdater setCompositeKeyHash = new ItemUpdater(20);
            // The ico value is compared against its remembered copy, and the variant 20 updater is
            // applied only on insertion or when ico differs.
            if (composerImpl.inserting || !Intrinsics.areEqual(composerImpl.rememberedValue(), ico)) {
                composerImpl.updateRememberedValue(ico);
                composerImpl.updateGroup(ico, setCompositeKeyHash);
            }
            // endGroup(true) closes the node group. The two calls after it close the replaceable
            // groups opened before the node.
            composerImpl.endGroup(true);
            composerImpl.endGroup(false);
            composerImpl.endGroup(false);
        }
        ScopeUpdate endRestartGroup = composerImpl.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new ConfigurableLambda(primary, secondary, uri, ico, $changed, $default);
        }
    }

    // Shoelace area of the triangle given by the first three (x, y) points.
    public static float triangleArea(float[] poly) {
        // At least six floats are needed for three points, and any floats after the sixth are
        // ignored.
        if (poly.length < 6) return 0.0f;
        float ax = poly[0], ay = poly[1], bx = poly[2], by = poly[3], cx = poly[4], cy = poly[5];
        // Worked example with (0,0), (4,0) and (0,3): bx*cy = 12 and every other product is 0, so
        // the area is 12 * 0.5 = 6.
        float area = (bx * cy + (ay * cx + ax * by) - by * cx - ay * bx - ax * cy) * 0.5f;
        // The sign depends on the winding direction, so the absolute value makes clockwise and
        // counter-clockwise input give the same area.
        return area < 0 ? -area : area;
    }

    /**
     * Throws when the range is empty (min > max). min == max always returns that bound. For
     * example, coerceIn(15, 0, 10) returns 10. A NaN value fails both comparisons and is returned
     * unchanged.
     */
    public static double coerceIn(double value, double minimumValue, double maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    /**
     * Same rules as the double overload. A NaN value fails both comparisons and passes through
     * unchanged.
     */
    public static float coerceIn(float value, float minimumValue, float maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    /**
     * Same rules for ints: for example, coerceIn(-3, 0, 10) returns 0 and coerceIn(7, 0, 10)
     * returns 7.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    /**
     * Same rules for longs, with every comparison done in long arithmetic.
     */
    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    /**
     * The range must satisfy start <= end. The value is replaced by start only when it compares at
     * or below start but start does not compare at or below it, and likewise for end. Otherwise
     * the original value object is returned.
     */
    public static Comparable coerceInRange(Float value, ClosedFloatRange closedFloatRange) {
        closedFloatRange.getClass();
        float end = closedFloatRange.end;
        float start = closedFloatRange.start;
        if (!(start <= end)) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: " + closedFloatRange + ".");
        }
        if (ClosedFloatRange.lessThanOrEqual(value, start) && !ClosedFloatRange.lessThanOrEqual(start, value)) {
            return start;
        }
        return ClosedFloatRange.lessThanOrEqual(Float.valueOf(end), value) && !ClosedFloatRange.lessThanOrEqual(value, Float.valueOf(end)) ? Float.valueOf(end) : value;
    }

    // True if varId equals source, or is one balanced pair of outer parentheses around it.
    public static final boolean matchesParenthesized(String varId, String source) {
        varId.getClass();
        if (varId.equals(source)) return true;
        if (varId.length() == 0) return false;
        // depth tracks nesting. If a ')' brings depth back to 0 before the last character, the
        // first '(' closed early, so "(a)(b)" is rejected.
        int depth = 0;
        int i = 0;
        while (i < varId.length()) {
            char c = varId.charAt(i);
            int index = i;
            int next = i + 1;
            // The first character must be '('. This also rejects input that starts with ')'.
            if (index == 0 && c != '(') {
                return false;
            }
            if (c != '(') {
                if (c == ')') {
                    depth--;
                    if (depth == 0 && index != varId.length() - 1) {
                        return false;
                    }
                }
            } else {
                depth++;
            }
            i = next;
        }
        // A balanced string has its outer pair removed and the rest trimmed before comparing. For
        // example, "( x )" matches "x", but "((x))" leaves "(x)" and does not match. An unclosed
        // "(a" ends with depth 1 and returns false.
        if (depth == 0) {
            return Intrinsics.areEqual(StringsKt.trim(varId.substring(1, varId.length() - 1)).toString(), source);
        }
        return false;
    }

    /**
     * Runs block.execute with the api name and a variant-1 Factory. If that suspends, the
     * suspension marker is returned so the caller suspends as well. Otherwise the result is
     * discarded and Unit is returned.
     */
    public static final Object awaitResult(Controller block, String api, Continuation $completion) {
        Object result = block.execute(api, new Factory(1), $completion);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    /**
     * Bundles the executor, start string and completion into AsyncRunnable variant 1 and returns
     * the Deferred that UiHelpers.async produces for it.
     */
    public static final Deferred launchAsync(Executor executor, String start, Function0 completion) {
        executor.getClass();
        return UiHelpers.async(new AsyncRunnable(executor, start, completion, 1));
    }

    /**
     * An empty collection yields just " }". Otherwise the items are joined with ",\n" between a
     * leading and a trailing newline, the block is indented by four spaces, and "}," is appended.
     */
    public static final String formatCollection(Collection collection) {
        if (collection.isEmpty()) {
            return " }";
        }
        return IndentUtils.indent(ListUtils.joinToString((Iterable) collection, ",\n", "\n", "\n", null, 56), "    ").concat("},");
    }

    public static final ViewTagHolder getOrCreateTagHolder(View view) {
        // The holder is created on first access and stored on the view under a fixed tag key, so
        // later calls return the same instance.
        ViewTagHolder holder = (ViewTagHolder) view.getTag(2131231411);
        if (holder == null) {
            holder = new ViewTagHolder();
            view.setTag(2131231411, holder);
        }
        return holder;
    }

    /**
     * Looks up an optional Box under HandlerKeys.key in the parent's config and calls its action
     * with an empty list. When the action returns true, it must have added at least one handler,
     * because the first element is then returned. A missing box, a null action or a false result
     * gives null.
     */
    public static final Handler findHandler(ParentNode parent) {
        List handlers$iv = new ArrayList();
        Key key$iv = HandlerKeys.key;
        Object value$iv = parent.config.getOrNull(key$iv);
        Box box = (Box) (value$iv == null ? null : value$iv);
        if (box != null) {
            Function1 predicate = (Function1) box.action;
            if (predicate != null && ((Boolean) predicate.invoke(handlers$iv)).booleanValue()) {
                return (Handler) handlers$iv.get(0);
            }
        }
        return null;
    }

    /**
     * Joins the items with "," and indents them, then appends an indented " }". joinItemsOpen
     * differs only in closing with "},".
     */
    public final static String joinItemsClosed(Collection collection) {
        return IndentUtils.indent(ListUtils.joinToString((Iterable) collection, ",", null, null, null, 62), "    ").concat(IndentUtils.indent(" }", "    "));
    }

    public final static String joinItemsOpen(Collection collection) {
        return IndentUtils.indent(ListUtils.joinToString((Iterable) collection, ",", null, null, null, 62), "    ").concat(IndentUtils.indent("},", "    "));
    }

    /**
     * Passes the given context, the Default dispatcher and the block to AsyncRunnable variant 2,
     * so the block runs under that context with the Default dispatcher.
     */
    public final static Deferred asyncDefault(CoroutineContext context, Function2 block) {
        context.getClass();
        return UiHelpers.async(new AsyncRunnable(context, Dispatchers.getDefault(), block, 2));
    }

    /**
     * Subclasses supply these hooks. decode and encode work on the byte range given by offset and
     * length, and decode may throw DecodeException.
     */
    public abstract void flush();
    public abstract boolean accept(Visitor visitor);
    public abstract String decode(byte[] source, int offset, int length) throws DecodeException;
    public abstract int encode(String text, byte[] outputBuffer, int offset, int length);
    public abstract Object createState();
}
