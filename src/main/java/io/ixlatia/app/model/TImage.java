/*
 * A serializable record of an image's original path, its source (camera or other), and whether and
 * where it was compressed or cropped. Both constructors are private, so instances come only from
 * the static of factories. compressPath starts null, and both flags start false until their
 * setters run.
 */
package io.ixlatia.app.model;

import android.net.Uri;

import java.io.Serializable;

public class TImage implements Serializable {
    private String compressPath;
    private boolean compressed;
    private boolean cropped;
    private TImage.FromType fromType;
    private String originalPath;

    private TImage(String originalPath, FromType fromType) {
        this.originalPath = originalPath;
        this.fromType = fromType;
    }

    /**
     * Only the Uri's path component is stored; the Uri itself is not kept, so a scheme or query it
     * had is lost.
     */
    private TImage(Uri uri, FromType fromType) {
        this.originalPath = uri.getPath();
        this.fromType = fromType;
    }

    public static TImage of(Uri uri, FromType fromType) {
        return new TImage(uri, fromType);
    }

    public static TImage of(String originalPath, FromType fromType) {
        return new TImage(originalPath, fromType);
    }

    public String getCompressPath() {
        return this.compressPath;
    }

    /**
     * Both constructors assign this from their argument, so it is whatever the factory caller
     * passed, including null.
     */
    public TImage.FromType getFromType() {
        return this.fromType;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public boolean isCropped() {
        return this.cropped;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public void setFromType(FromType fromType) {
        this.fromType = fromType;
    }

    public void setOriginalPath(String path) {
        this.originalPath = path;
    }

    public enum FromType {
        CAMERA,
        OTHER;
    }
}
