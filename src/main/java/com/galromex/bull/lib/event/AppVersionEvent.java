package com.galromex.bull.lib.event;

/**
 * Result of the app version check: the download address, empty when no newer version exists.
 */
public class AppVersionEvent {
    private String url;

    public AppVersionEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
