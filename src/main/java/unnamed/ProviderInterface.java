package unnamed;

/**
 * Produces a ProviderResult from a ProviderInput.
 */
public interface ProviderInterface extends ResultSource {

    ProviderResult provide(ProviderInput input);
}
