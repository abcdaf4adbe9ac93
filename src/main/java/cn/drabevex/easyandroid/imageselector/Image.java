/*
 * Immutable value for one selector entry. Identity rests on the path alone, so Images with the
 * same path are interchangeable in sets, maps and list lookups such as contains or indexOf.
 */
package cn.drabevex.easyandroid.imageselector;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One picture of the selector grid; the camera tile is an Image with camera set. Two Images are
 * equal when their paths are, whatever their names and uris.
 */
public class Image {
    private final String name;
    private final String path;
    private final Uri uri;
    private final boolean camera;

    public Image(String name, String path, Uri uri) {
        this(name, path, uri, false);
    }

    public Image(String name, String path, Uri uri, boolean camera) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.camera = camera;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isCamera() {
        return camera;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, so entries without a path, such as a
        // camera tile, equal each other.
        return o instanceof Image && TextUtils.equals(path, ((Image) o).path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which keeps hashCode consistent with equals for two null paths.
        return path == null ? 0 : path.hashCode();
    }
}
