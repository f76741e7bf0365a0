/*
 * Value object wrapping one int pointer-icon type. Two instances are equal only when both have
 * exactly this class and the same type. The hash is the type itself, and toString hands the type,
 * a prefix and a closing parenthesis to MessageFormatter.
 */
package unnamed;

public final class AndroidPointerIcon implements PointerIconSpec {
    public final int type;

    public AndroidPointerIcon(int type) {
        this.type = type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!AndroidPointerIcon.class.equals(obj != null ? obj.getClass() : null)) {
            return false;
        }
        AndroidPointerIcon androidPointerIcon = (AndroidPointerIcon) obj;
        if (this.type != androidPointerIcon.type) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.type;
    }

    @Override
    public final String toString() {
        return MessageFormatter.format(this.type, "AndroidPointerIcon(type=", ")");
    }
}
