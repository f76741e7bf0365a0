/*
 * Builder over a LiteMessage, passed unchanged to the base constructor.
 */
package unnamed;

public final class MessageWrapper extends LiteBuilder {
    public MessageWrapper(LiteMessage message) {
        super(message);
    }
}
