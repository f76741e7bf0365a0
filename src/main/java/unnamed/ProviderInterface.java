package unnamed;

/**
 * Produces the text context menu for a MenuRequest, suspending on the given continuation.
 */
public interface ProviderInterface extends ResultSource {

    Object provide(MenuRequest request, ContinuationRef continuation);
}
