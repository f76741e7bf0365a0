package unnamed

/** What MainActivity's theme flow carries: the stored theme mode and accent index. */
class ThemeState(@JvmField val mode: ThemeMode, @JvmField val accent: Int)

/**
 * MainActivity's theme builder; it is also the theme flow's transform (stored preferences to a ThemeState), so a
 * theme or accent change reaches the screens while they are open.
 */
class ThemeHost(kind: Int) : Function2<Any?, Any?, Any?> {
    @JvmField var activity: BaseActivity? = null
    @JvmField var themeKey: PreferencesKey? = null
    @JvmField var accentKey: PreferencesKey? = null
    @JvmField var themeFlow: kotlinx.coroutines.flow.Flow<Any?>? = null

    // Called as a suspend function (preferences, continuation) that never suspends.
    override fun invoke(preferences: Any?, continuation: Any?): Any? {
        val p = preferences as Preferences
        // An unknown or missing stored name falls back to SYSTEM. themeKey and accentKey must be
        // set before the flow runs.
        return ThemeState(ThemeMode.entries.firstOrNull { it.name == p[themeKey!!] } ?: ThemeMode.SYSTEM,
            (p[accentKey!!] as? Int)?.takeIf { it in AccentPalette.accents.indices } ?: 3)
    }
}

/** The type styles the screens read from ThemeLocals (ResultsScreens calls them ThemeColors), in the scheme's text colours. */
class ThemeColors(scheme: ColorScheme) {
    @JvmField val textColor = TextAppearance(scheme.onSurface, TextUnits.sp(15))
    @JvmField val title = TextAppearance(0L, TextUnits.sp(18), TextWeight.bold)
    @JvmField val headerStyle = TextAppearance(scheme.onSurface, TextUnits.sp(22), TextWeight.bold)
    @JvmField val sectionStyle = TextAppearance(scheme.onSurfaceVariant, TextUnits.sp(16), TextWeight.medium)
    @JvmField val swatchStyle = TextAppearance(scheme.onSurface, TextUnits.sp(13))
}

/** The colour roles of a theme mode around an accent (ARGB); SYSTEM follows isDark, AMOLED is dark on pure black. */
fun createScheme(mode: ThemeMode, seed: Int, isDark: Boolean): ColorScheme {
    val dark = mode == ThemeMode.DARK || mode == ThemeMode.AMOLED || (mode == ThemeMode.SYSTEM && isDark)
    // These literals are Long; toInt keeps their ARGB bits.
    val surface = when { mode == ThemeMode.AMOLED -> 0xFF000000; dark -> 0xFF141218; else -> 0xFFFEF7FF }
    // The seed becomes the primary colour.
    return ColorScheme(ColorKt.Color(seed), ColorKt.Color(surface.toInt()),
        ColorKt.Color(if (dark) 0xFFE6E0E9.toInt() else 0xFF1D1B20.toInt()),
        ColorKt.Color(if (dark) 0xFFCAC4D0.toInt() else 0xFF49454F.toInt()))
}
