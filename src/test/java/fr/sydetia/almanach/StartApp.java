package fr.sydetia.almanach;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import fr.sydetia.almanach.widget.AlmanachWidget;
import fr.sydetia.almanach.widget.AlmanachWidgetReceiver;
import unnamed.MetNoServer;
import unnamed.Place;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: AlmanachApp and the met.no stand-in, a saved place, MainActivity's first screen printed, then a
 * widget updated and printed. Run with -Dtest=StartApp (no test run picks it up by itself).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Appends every non-empty text in the tree, depth-first, one per line. Views that are neither
     * text nor group add nothing.
     */
    static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) out.append(t).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        MetNoServer server = new MetNoServer();
        // Set before the activity starts, so forecast requests go to the local MetNoServer.
        System.setProperty("almanach.metno.base", server.start());
        AlmanachApp app = (AlmanachApp) RuntimeEnvironment.getApplication();
        // The one saved place: the view model selects it at start.
        Place lyon = new Place(0, "Lyon", "Auvergne-Rhône-Alpes, France", 45.764, 4.8357, "Europe/Paris", false, 0);
        // insert is a suspend function. runBlocking waits for the row, so the activity opens with
        // a place already saved.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> app.getRepository().forecastDao.insert(lyon, cont));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        // The forecast arrives from the server on a background thread.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end && shown.indexOf("°") < 0; Thread.sleep(20)) {
            // Each pass runs posted main-thread work and then rereads the whole screen. The loop
            // ends at the first degree sign or after 15 s, and the output is printed either way.
            shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            texts(activity.findViewById(android.R.id.content), shown);
        }
        System.out.println("=== MainActivity ===\n" + shown);
        // A widget placed on the home screen, updated from the selected place.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Robolectric's manager registers the widget without any launcher. getViewFor reads back
        // the views bound to this id.
        int id = shadowOf(manager).createWidget(AlmanachWidgetReceiver.class, R.layout.widget_info);
        new AlmanachWidget().requestRefresh(app);
        shown.setLength(0);
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end && shown.indexOf("°") < 0; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            texts(shadowOf(manager).getViewFor(id), shown);
        }
        System.out.println("=== Widget ===\n" + shown);
        server.stop();
    }
}
