/*
 * Configures one widget instance. It sets up the window like the main screen, reads the widget id
 * from the launching intent, and sets a cancelled result carrying that id first, so leaving early
 * counts as a cancelled setup. It then loads the colour config saved for this id, else the
 * kind-wide default, else a fresh one. It passes that config and the preferences store to
 * ConfigScreen. The preview fields hold fixed sample values.
 */
package fr.sydetia.almanach.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import java.util.List;

import fr.sydetia.almanach.R;
import unnamed.BaseActivity;
import unnamed.ColorSchemeConfig;
import unnamed.ComposableContent;
import unnamed.ConfigScreen;
import unnamed.ContentSetter;
import unnamed.InsetsController;
import unnamed.InsetsControllerApi30;
import unnamed.InsetsControllerApi35;
import unnamed.InsetsControllerLegacy;
import unnamed.LocaleContexts;
import unnamed.ResourceStrings;
import unnamed.StringFormatter;
import unnamed.WidgetConfigParser;
import unnamed.WidgetPrefs;
import unnamed.WindowApi29;
import kotlin.collections.CollectionsKt;

public final class AlmanachWidgetConfigActivity extends BaseActivity {
    public int appWidgetId;
    /**
     * An empty list.
     */
    public final List items = CollectionsKt.emptyList();
    /**
     * Used here only for getKind, which prefixes the preference keys.
     */
    public final AlmanachWidget widget = new AlmanachWidget();
    public final String previewPlace;
    public final String previewTitle;
    public final String previewMessage;
    public final boolean previewEnabled;

    public AlmanachWidgetConfigActivity() {
        this.previewPlace = "Paris";
        this.previewTitle = ResourceStrings.getString(new Object[]{}, R.string.widget_preview_title);
        this.previewMessage = ResourceStrings.getString(new Object[]{}, R.string.widget_preview_message);
        this.previewEnabled = true;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContexts.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // Passing false draws the content behind the system bars, as in MainActivity.
        StringFormatter.setDecorFitsSystemWindows(w, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowApi29.disableNavigationBarContrast(w);
        }
        
        // Icônes des barres système en sombre hors mode nuit
        boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Window barsWindow = getWindow();
        barsWindow.getDecorView();
        int sdk = Build.VERSION.SDK_INT;
        InsetsController insets;
        // Picks the controller by API level: 35 and up, 30 to 34, else the legacy one.
        if (sdk >= 35) {
            insets = new InsetsControllerApi35(barsWindow);
        } else if (sdk >= 30) {
            insets = new InsetsControllerApi30(barsWindow);
        } else {
            insets = new InsetsControllerLegacy(barsWindow);
        }
        insets.setLightStatusBars(!isNight);
        insets.setLightNavigationBars(!isNight);
        Intent intent = getIntent();
        BaseBundle extras = intent != null ? intent.getExtras() : null;
        // "appWidgetId" is the AppWidgetManager extra key and 0 its invalid id; a missing intent,
        // missing extras or missing key all give 0.
        this.appWidgetId = extras != null ? extras.getInt("appWidgetId", 0) : 0;
        // Result code 0 is RESULT_CANCELED; it is set before any other step, so the finish below
        // or any early exit reports a cancelled setup.
        setResult(0, new Intent().putExtra(
                "appWidgetId",

                this.appWidgetId));
        // Without a valid id there is nothing to configure, so the activity closes at once.
        if (this.appWidgetId == 0) {
            finish();
            return;
        }
        
        var store = new WidgetPrefs(this);
        String kind = this.widget.getKind();
        SharedPreferences prefs = (SharedPreferences) store.prefs;
        // Configuration propre au widget, sinon celle par défaut, sinon une nouvelle
        ColorSchemeConfig config = WidgetConfigParser.parse(prefs.getString(kind + ":" + this.appWidgetId, null));
        if (config == null) {
            config = WidgetConfigParser.parse(prefs.getString(kind.concat(":default"), null));
            if (config == null) {
                config = new ColorSchemeConfig();
            }
        }

        // ConfigScreen receives the activity, the resolved config and the store it was read from.
        ConfigScreen content = new ConfigScreen(this, config, store);
        
        ContentSetter.setContent(this, new ComposableContent(content, true, 1578554672));
    }
}
