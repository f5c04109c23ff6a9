/*
 * Immutable record of one media store entry: id, file path, uri, type and creation time, all fixed
 * at construction. Only the path and the uri can be read back.
 */
package com.model;

public class ROITA_MediaObject {
    private final int id;
    private final String path;
    private final String uri;
    private final ROITA_MediaType mediaType;
    private final long creationTime;

    public ROITA_MediaObject(int id, String path, String uri, ROITA_MediaType mediaType, long creationTime) {
        this.id = id;
        this.path = path;
        this.uri = uri;
        this.mediaType = mediaType;
        this.creationTime = creationTime;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }
}
