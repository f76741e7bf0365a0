/*
 * Lite message type with a flags field and a name string; its single default instance is made and
 * registered at class load.
 */
package unnamed;

public final class ProtoMessage extends LiteMessage {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int flags_;
    private String name_ = "";

    static {
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        LiteMessage.registerDefaultInstance(ProtoMessage.class, protoMessage);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The selector is shifted down by one before matching: 1 returns the byte 1, 3 the schema,
        // 4 a new message, 5 a builder over the default and 6 the default instance, and any other
        // value throws.
        i--;
        if (i != 0) {
            if (i != 2) {
                if (i == 3) {
                    return new ProtoMessage();
                }
                if (i != 4) {
                    if (i == 5) {
                        return DEFAULT_INSTANCE;
                    }
                    throw null;
                }
                return new MessageBuilder(DEFAULT_INSTANCE);
            }
            return new MessageSchema(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        return (byte) 1;
    }
}
