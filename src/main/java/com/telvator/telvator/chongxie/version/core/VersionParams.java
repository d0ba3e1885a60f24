/*
 * Holds the settings for one version check in an object whose fields cannot change once built.
 * Builder collects them through chained setters, each returning the same Builder. build() then
 * copies the current values into a new VersionParams. Fields never set stay null, 0 or false,
 * except customDownloadActivityClass, which starts as VersionDialogActivity.class. Because the
 * object is Serializable, it can be put into Intent extras whole.
 */
package com.telvator.telvator.chongxie.version.core;

import java.io.Serializable;

/**
 * What one version check needs: the URL of the version file, the service that reads it, and the
 * activity that shows the result. It travels in the Intents of the service and the activity.
 */
public class VersionParams implements Serializable {

    /**
     * A fixed UID keeps the serialized form's identity stable, so a changed field list is not
     * refused on UID mismatch alone.
     */
    private static final long serialVersionUID = 1L;

    private final String requestUrl;
    /**
     * The service is stored as a Class, not an instance; java.lang.Class is Serializable, so the
     * whole object stays serializable.
     */
    private final Class<? extends AVersionService> service;
    private final long pauseRequestTime;
    private final boolean silentDownload;
    private final boolean forceRedownload;
    private final Class<? extends VersionDialogActivity> customDownloadActivityClass;

    /**
     * Only build() calls this, so every instance is a one-time copy of a Builder's values at that
     * moment.
     */
    private VersionParams(Builder builder) {
        requestUrl = builder.requestUrl;
        service = builder.service;
        pauseRequestTime = builder.pauseRequestTime;
        silentDownload = builder.silentDownload;
        forceRedownload = builder.forceRedownload;
        customDownloadActivityClass = builder.customDownloadActivityClass;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public Class<? extends AVersionService> getService() {
        return service;
    }

    public long getPauseRequestTime() {
        return pauseRequestTime;
    }

    /** Download at once, without asking first. */
    public boolean isSilentDownload() {
        return silentDownload;
    }

    /** Download again even when the file is already stored. */
    public boolean isForceRedownload() {
        return forceRedownload;
    }

    public Class<? extends VersionDialogActivity> getCustomDownloadActivityClass() {
        return customDownloadActivityClass;
    }

    public static class Builder {
        private String requestUrl;
        private Class<? extends AVersionService> service;
        private long pauseRequestTime;
        private boolean silentDownload;
        private boolean forceRedownload;
        /** Set directly (a Kotlin property assignment) or through setCustomDownloadActivityClass. */
        public Class<? extends VersionDialogActivity> customDownloadActivityClass = VersionDialogActivity.class;

        public Builder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Builder setService(Class<? extends AVersionService> service) {
            this.service = service;
            return this;
        }

        public Builder setPauseRequestTime(long pauseRequestTime) {
            this.pauseRequestTime = pauseRequestTime;
            return this;
        }

        public Builder setSilentDownload(boolean silentDownload) {
            this.silentDownload = silentDownload;
            return this;
        }

        public Builder setForceRedownload(boolean forceRedownload) {
            this.forceRedownload = forceRedownload;
            return this;
        }

        /**
         * Passing null replaces the VersionDialogActivity default with null; nothing here restores
         * it.
         */
        public Builder setCustomDownloadActivityClass(Class<? extends VersionDialogActivity> customDownloadActivityClass) {
            this.customDownloadActivityClass = customDownloadActivityClass;
            return this;
        }

        /**
         * Each call makes a new object, so a Builder can be reused. Nothing is checked: an unset
         * URL or service comes through as null.
         */
        public VersionParams build() {
            return new VersionParams(this);
        }
    }
}
