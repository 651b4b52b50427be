/*
 * This is a mutable holder filled through setters. The gallery adapter reads name for the label
 * and uri for Picasso, while filename and path have setters only.
 */
package com.vellatia.instastorydownloader.model;

import android.net.Uri;

/**
 * One saved file of the gallery: its label, file name, uri and path.
 */
public class InstaGalleryModel {
    private String name;
    private String filename;
    private Uri uri;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
