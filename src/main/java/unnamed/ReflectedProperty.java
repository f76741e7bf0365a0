/*
 * Property reference with no receiver, owned by ReferenceOwner and built from a name and
 * signature. computeReflected returns this same object, and invokeReflected forwards to the
 * invokeReflected of whatever getReflected returns.
 */
package unnamed;

public final class ReflectedProperty extends PropertyReferenceBase implements PropertyRef, CallableRef {
    public ReflectedProperty(String name, String signature) {
        super(ReferenceDefaults.NO_RECEIVER, ReferenceOwner.class, name, signature, 1);
    }

    @Override
    public final void invokeReflected() {
        ((ReflectedProperty) getReflected()).invokeReflected();
    }

    @Override
    public final ReflectedCallable computeReflected() {
        ReflectionSupport.factory.getClass();
        return this;
    }

    @Override
    public final Object invoke(Object obj) {
        invokeReflected();
        throw null;
    }

    @Override
    public final Object get(Object obj) {
        throw null;
    }
}
