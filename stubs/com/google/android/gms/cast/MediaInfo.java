/*
 * Builds the content id and metadata sent to a cast session; unlike Google Cast's builder,
 * setStreamType here ignores its argument.
 */
package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's media description (no usable Cast library is served): what is sent
 * to the cast device.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private String contentType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {

        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
