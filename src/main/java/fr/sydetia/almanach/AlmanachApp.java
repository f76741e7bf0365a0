/*
 * Sets up process-wide state for the app: a database, repository, settings store and widget store,
 * each built lazily by an AppLazyFactory, plus one coroutine scope for background work.
 * attachBaseContext runs first and wraps the base context through LocaleContexts. It then stores
 * the resulting application context in ResourceStrings, so onCreate can already resolve localized
 * strings when it registers the "alerts" notification channel.
 */
package fr.sydetia.almanach;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import unnamed.AppLazyFactory;
import unnamed.AppRepository;
import unnamed.ContextCombiner;
import unnamed.Jobs;
import unnamed.LazyValue;
import unnamed.LocaleContexts;
import unnamed.ResourceStrings;
import unnamed.Scopes;
import unnamed.TaskScope;
import kotlinx.coroutines.Dispatchers;

public final class AlmanachApp extends Application {
    public static final int $stable = 0;
    public final LazyValue database;
    public final LazyValue repository;
    public final LazyValue settingsStore;
    public final TaskScope appScope;
    public final LazyValue widgetStore;

    public AlmanachApp() {
        // Nothing is built until the first getValue; the index passed to AppLazyFactory (0 to 3)
        // is what tells the four factories apart.
        this.database = new LazyValue(new AppLazyFactory(this, 0));
        this.repository = new LazyValue(new AppLazyFactory(this, 1));
        this.settingsStore = new LazyValue(new AppLazyFactory(this, 2));
        // With a supervisor job, a failing child task does not cancel its siblings in this scope;
        // the work runs on the IO dispatcher.
        this.appScope = Scopes.create(ContextCombiner.combine(Jobs.supervisor(), Dispatchers.getIO()));
        this.widgetStore = new LazyValue(new AppLazyFactory(this, 3));
    }

    @Override
    public final void attachBaseContext(Context base) {
        Context raw = LocaleContexts.wrap(base);
        super.attachBaseContext(raw);
        Context appContext = raw.getApplicationContext();
        // Falls back to the wrapped context itself when getApplicationContext returns null.
        ResourceStrings.appContext = appContext != null ? appContext : raw;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        var nm = getSystemService(NotificationManager.class);
        var channel = new NotificationChannel(
                "alerts",
                ResourceStrings.getString(new Object[]{}, R.string.channel_alerts_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(ResourceStrings.getString(new Object[]{}, R.string.channel_alerts_description));
        // Re-creating a channel with an existing id updates its name and description instead of
        // adding a second one, so this can run on every process start.
        nm.createNotificationChannel(channel);
    }

    public final AppRepository getRepository() {
        // The first call builds the repository through factory index 1; later calls return that
        // same instance.
        return (AppRepository) this.repository.getValue();
    }
}
