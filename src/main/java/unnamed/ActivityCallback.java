package unnamed;

import fr.sydetia.almanach.MainActivity;
import kotlin.jvm.functions.Function0;

public final class ActivityCallback implements Function0 {
    public final int index;
    public final MainActivity activity;

    /**
     * index chooses the MainActivity method that invoke calls.
     */
    public ActivityCallback(MainActivity mainActivity, int i) {
        this.index = i;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // 0 calls e, 1 calls d, and any other value calls c.
        switch (this.index) {
            case 0:
                return this.activity.e();
            case 1:
                return this.activity.d();
            default:
                return this.activity.c();
        }
    }
}
