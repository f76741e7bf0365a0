/*
 * Supplies one shared SizedContainer built with 0 and a factory that creates a new one on each
 * call.
 */
package unnamed;

public abstract class InstanceFactory {
    public static final SizedContainer DEFAULT = new SizedContainer(0);

    public static final SizedContainer create() {
        return new SizedContainer();
    }
}
