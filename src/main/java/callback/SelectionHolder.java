package callback;

/**
 * Ties a list row to the object that owns its selection. kind tells which owner type the holder
 * was made for (26: an app.album.AlbumSelector); the row's click handlers cast owner to that type.
 */
public final class SelectionHolder {
    public final int kind;
    public final Object owner;

    public SelectionHolder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
