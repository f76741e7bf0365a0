/*
 * A singleton BaseSpec subclass with no members of its own; callers share INSTANCE.
 */
package unnamed;

public final class DefaultSpec extends BaseSpec {

    public static final DefaultSpec INSTANCE = new DefaultSpec();
}
