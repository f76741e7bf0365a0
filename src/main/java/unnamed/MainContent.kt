/*
 * Lays out the main screen: the stored theme, a row of destination buttons and the screen of the
 * current back-stack entry. invoke collects the theme, builds the colour scheme, provides it and
 * the accent, and draws a surface holding navHost. navHost keeps one Navigation whose destination
 * ids are Screen ids and maps the top entry back to a Screen. The planets, chart, sun-and-moon and
 * calendar screens show their body only while the view model has a selected place. The helpers at
 * the end give the screens short forms for remembering, collecting flows, text lines and buttons.
 */
package unnamed

import android.content.res.Configuration

/** The destinations of the main screen, in the order of its entry row; the forecast comes first. */
enum class Screen(@JvmField val title: Int) {
    /**
     * Order fixes the ids, and navHost maps an id back through entries[id − 1], so reordering
     * changes every destination.
     */
    FORECAST(R.string.nav_forecast), PLACES(R.string.nav_places), PLANETS(R.string.nav_planets), CHART(R.string.nav_chart),
    SUN_MOON(R.string.nav_sun_moon), CALENDAR(R.string.nav_calendar), SETTINGS(R.string.nav_settings);

    /**
     * PLACES is 2; ids start at 1, so none equals the graph's own id 0.
     */
    val id get() = ordinal + 1
}

/** MainActivity's root composable: the stored theme around the navigation host of the screens. */
class MainContent(private val host: ThemeHost, private val activity: BaseActivity, kind: Int) : Function2<Any?, Any?, Any?> {
    // The activity's viewModels() entry: the same store and factory give the same instance.
    private val viewModel by lazy {
        // Built on first use inside invoke, through the activity's store and factory.
        ViewModelHolder(MainViewModel::class, { activity.getViewModelStore() }, { activity.getDefaultViewModelProviderFactory() }, { activity.getDefaultViewModelCreationExtras() }).value as MainViewModel
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val c = composer as ComposerImpl
        // Until the flow emits, the theme is SYSTEM with accent 3; themeFlow must be set before
        // the first composition.
        val theme = c.collect(host.themeFlow!!, null) as ThemeState? ?: ThemeState(ThemeMode.SYSTEM, 3)
        val night = (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // theme.accent indexes AccentPalette.accents, so a stored index outside that list throws.
        val scheme = createScheme(theme.mode, AccentPalette.accents[theme.accent].color, night)
        c.provide(ThemeLocals.LocalThemeColors, ThemeColors(scheme)) {
            c.provide(AccentLocals.LocalAccent, Color(scheme.primary)) {
                Surface.surface(Sizing.fillMaxSize, scheme.surfaceColor, scheme.onSurface, c) { navHost(c) }
            }
        }
        return Unit
    }

    private fun navHost(c: ComposerImpl) {
        // Made on the first composition only, so the same Navigation and graph survive
        // recomposition.
        val state = c.keep {
            NavHostState(Navigation().also { nav ->
                nav.setGraph(NavGraph(0, Screen.FORECAST.id).also { g -> Screen.entries.forEach { g.add(Destination(it.id)) } })
            })
        }
        val nav = state.controller
        EffectsKt.DisposableEffect(activity, CaseInvoker(19, state, activity), c)
        // The last back-stack entry is the one shown.
        val entry = nav.backStack.last()
        EffectsKt.DisposableEffect(entry, CaseInvoker(17, c.keep { EntryTracker() }, entry), c)
        val go = { s: Screen ->
            val node = nav.rootGraph!!.find(s.id)!!
            if (nav.currentDestination() !== node) nav.navigate(s.id, CaseInvoker(16, node, state))
        }
        c.buttons { for (s in Screen.entries) c.button(c.context.getString(s.title)) { go(s) } }
        // Reverses Screen.id: destination 4 is entries[3], CHART.
        val screen = Screen.entries[entry.destination.identity.id - 1]
        // Keyed by the screen id so each screen's slots stay apart; closed by endGroup below.
        c.startReplaceGroup(screen.id)
        when (screen) {
            Screen.FORECAST -> c.screen { ForecastScreen(c, viewModel) { go(Screen.PLACES) } }
            Screen.PLACES -> c.screen { PlacesScreen(c, viewModel, activity) }
            Screen.SETTINGS -> c.screen { SettingsScreen(c, activity) }
            else -> {
                c.line(c.context.getString(screen.title), (c.consume(ThemeLocals.LocalThemeColors) as ThemeColors).headerStyle)
                // The sky screens and the calendar are those of the selected place.
                val place = (c.collect(viewModel.selectedForecast, viewModel.selectedForecast.value) as ForecastState?)?.location
                // With no selected place, these screens show only their title.
                if (place != null && screen == Screen.PLANETS) PlanetsEclipsesScreen(place, c, 0)
                if (place != null && screen == Screen.SUN_MOON) SunMoonScreen(place, c, 0)
                if (place != null && screen == Screen.CHART) SkyChartScreen(place, c, 0)
                if (place != null && screen == Screen.CALENDAR) CalendarScreen(place, c, 0)
            }
        }
        c.endGroup(false)
    }
}

// Compact forms of the stand-in's UI calls for the app's own screens.
@Suppress("UNCHECKED_CAST")
internal fun <T> ComposerImpl.keep(make: () -> T): T {
    // ComposerEmpty.Empty marks a slot not yet filled; afterwards the stored value, null included,
    // is returned and make never runs again.
    val kept = rememberedValue()
    if (kept !== ComposerEmpty.Empty) return kept as T
    return make().also { updateRememberedValue(it) }
}

/** The flow's latest value while shown (collectAsState). */
internal fun ComposerImpl.collect(flow: kotlinx.coroutines.flow.Flow<*>, initial: Any?): Any? =
    ResourcesKt.collectAsState(flow, initial, this, 0, 0).getValue()

/**
 * By default a line takes the theme's text style and a padding of 16 and 2.
 */
internal fun ComposerImpl.line(text: String?, style: TextStyle? = (consume(ThemeLocals.LocalThemeColors) as ThemeColors).textColor, modifier: Any? = null) =
    Texts.text(text, modifier ?: PaddingModifiers.padding(ModifierCompanion, 16f, 2f), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, style, this, 0, 0, 0)

internal fun ComposerImpl.button(label: String, onClick: () -> Unit) = Views.button(this, onClick, null, true, label, null)

/**
 * Stacks its content in a column with 4 between items and a padding of 8 and 0.
 */
internal fun ComposerImpl.buttons(content: () -> Unit) =
    Views.column(this, PaddingModifiers.padding(ModifierCompanion, 8f, 0f), RowPolicy(SpacedArrangement(4f, null), null), content)
