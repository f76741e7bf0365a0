/*
 * Holds one shared default SpecConfig, built once at class load from fixed arguments.
 */
package unnamed;

public abstract class ConfigHolder {
    public static final SpecConfig DEFAULT_SPEC;

    static {
        QualifiedName qualifiedName = new QualifiedName(6);
        DEFAULT_SPEC = new SpecConfig(1, qualifiedName);
    }
}
