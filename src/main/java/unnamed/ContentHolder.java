/*
 * Wraps a ContentSource, fixed at construction, as a ContentBase.
 */
package unnamed;

public final class ContentHolder extends ContentBase {
    public final ContentSource source;

    public ContentHolder(ContentSource contentSource) {
        this.source = contentSource;
    }
}
