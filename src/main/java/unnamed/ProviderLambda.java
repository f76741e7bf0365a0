/*
 * A Function0 that reads owner.source() on every call and unwraps it with Lazies.unwrap. It casts
 * the result to PrimaryService for index 0 or to SecondaryService for any other index.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ProviderLambda implements Function0 {

    public final int switchIndex;

    public final ServiceHolder owner;

    public ProviderLambda(ServiceHolder holder, int i) {
        this.switchIndex = i;
        this.owner = holder;
    }

    @Override
    public final Object invoke() {
        int switchIndex = this.switchIndex;
        ServiceHolder owner = this.owner;
        switch (switchIndex) {
            case 0:
                return (PrimaryService) Lazies.unwrap(owner.source());


            default:
                return (SecondaryService) Lazies.unwrap(owner.source());

        }
    }
}
