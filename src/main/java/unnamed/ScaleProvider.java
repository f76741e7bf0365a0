/*
 * Context element exposing a scale factor, registered by default under the SCALE_PROVIDER key.
 */
package unnamed;

public interface ScaleProvider extends ContextElement {

    float getScale();

    @Override
    default ContextKey getKey() {
        return ContextKeys.SCALE_PROVIDER;
    }
}
