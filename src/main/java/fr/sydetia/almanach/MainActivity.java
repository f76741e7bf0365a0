/*
 * Main screen: wraps its context through LocaleContexts, lays the window out under the system
 * bars, and picks light or dark bar icons from the current night mode. It then builds a ThemeHost
 * whose theme flow is mapped from the settings DataStore with the "theme" and "accent" keys. It
 * hands the host to MainContent, which becomes the composed content. Window setup happens before
 * setContent, so the first frame already uses these bar settings.
 */
package fr.sydetia.almanach;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import fr.sydetia.almanach.widget.AlmanachWidget;

import unnamed.ActivityCallback;
import unnamed.BaseActivity;
import unnamed.ClassRefs;
import unnamed.ComposableContent;
import unnamed.ContentSetter;
import unnamed.DataFlow;
import unnamed.DataStores;
import unnamed.InsetsController;
import unnamed.InsetsControllerApi30;
import unnamed.InsetsControllerApi35;
import unnamed.InsetsControllerLegacy;
import unnamed.LocaleContexts;
import unnamed.MainContent;
import unnamed.MainViewModel;
import unnamed.MappedFlow;
import unnamed.PrefKey;
import unnamed.StringFormatter;
import unnamed.ThemeHost;
import unnamed.ViewModelHolder;
import unnamed.WindowApi29;

public final class MainActivity extends BaseActivity {
    public static final int $stable = 0;
    /**
     * The three ActivityCallback objects differ only by the index passed with the activity (1, 0,
     * 2).
     */
    public final ViewModelHolder viewModel = new ViewModelHolder(ClassRefs.of(MainViewModel.class), new ActivityCallback(this, 1), new ActivityCallback(this, 0), new ActivityCallback(this, 2));

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContexts.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // Passing false stops the decor from fitting system windows, so content is drawn behind
        // the status and navigation bars.
        StringFormatter.setDecorFitsSystemWindows(w, false);

        // The contrast call only exists from API 29 (Q), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowApi29.disableNavigationBarContrast(w);
        }
        
        // Icônes des barres système en sombre hors mode nuit
        boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Window barsWindow = getWindow();
        barsWindow.getDecorView();
        int sdk = Build.VERSION.SDK_INT;
        InsetsController insets;
        // Picks the controller by API level: 35 and up, 30 to 34, else the legacy one; for
        // example, API 33 gets the Api30 variant.
        if (sdk >= 35) {
            insets = new InsetsControllerApi35(barsWindow);
        } else if (sdk >= 30) {
            insets = new InsetsControllerApi30(barsWindow);
        } else {
            insets = new InsetsControllerLegacy(barsWindow);
        }
        // Light bars mean dark icons: in day mode isNight is false and both calls get true.
        insets.setLightStatusBars(!isNight);
        insets.setLightNavigationBars(!isNight);
        
        var builder = new ThemeHost(0);
        builder.activity = this;
        builder.themeKey = new PrefKey("theme");
        builder.accentKey = new PrefKey("accent");
        // DataStore data is a flow that emits the stored preferences again on each change, so
        // MappedFlow keeps builder's theme in step with settings.
        DataFlow preferences = DataStores.settingsDelegate.getValue(this, DataStores.properties[0]).store.getData();
        builder.themeFlow = new MappedFlow(preferences, builder, 0);

        MainContent content = new MainContent(builder, this, 1);
        
        ContentSetter.setContent(this, new ComposableContent(content, true, 716649314));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // On rafraîchit les widgets en quittant l'écran
        new AlmanachWidget().requestRefresh(this);
    }
}
