/*
 * Turns one of three MainActivity lookups into a Kotlin no-argument function, chosen by the index
 * given at construction. Each invoke calls the activity's getter again, so callers get the value
 * at call time rather than a copy taken when the object was built.
 */
package unnamed;

import fr.sydetia.almanach.MainActivity;
import kotlin.jvm.functions.Function0;

public final class ActivityCallback implements Function0 {
    /**
     * Values other than 0 and 1 all go to the default branch, so 2 and 7 behave the same.
     */
    public final int index;
    public final MainActivity activity;

    public ActivityCallback(MainActivity mainActivity, int i) {
        this.index = i;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // 0 gives the factory, 1 the store, and any other value the creation extras.
        switch (this.index) {
            case 0:
                return this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            default:
                return this.activity.getDefaultViewModelCreationExtras();
        }
    }
}
