/*
 * Holds the lifecycle owner given at construction and a mutable observer field that stays null
 * until assigned.
 */
package unnamed;

public final class ReferenceHolder implements LifecycleListener {
    public Observer observer;
    public final LifecycleOwner owner;

    public ReferenceHolder(LifecycleOwner lifecycleOwner) {
        this.owner = lifecycleOwner;
    }
}
