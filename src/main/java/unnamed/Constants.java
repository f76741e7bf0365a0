/*
 * Holds a flags constant of zero, assigned once at class load.
 */
package unnamed;

public abstract class Constants {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        ExtensionLookup lookup = ExtensionLookup.EMPTY;
    }
}
