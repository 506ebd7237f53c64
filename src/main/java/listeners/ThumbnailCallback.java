package listeners;

/**
 * Receives each frame taken for the trimmer's strip (a Bitmap) with its Integer index; called on
 * a background thread.
 */
public interface ThumbnailCallback {
    void onThumbnail(Object thumbnail, Object index);
}
