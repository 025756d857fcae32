/*
 * Stand-in for the DoodleMobile ad helper, an outside ad service that cannot be had here.
 * It shows no ads; it records what the game asked of it so that a test can see it.
 */
package com.doodlemobile.helper;

public class BannerConfig {
    public final AdsType type;
    public final String id;
    public final boolean adaptive;
    public final BannerSize size;

    public BannerConfig(AdsType type, String id, boolean adaptive, BannerSize size) {
        this.type = type;
        this.id = id;
        this.adaptive = adaptive;
        this.size = size;
    }
}
