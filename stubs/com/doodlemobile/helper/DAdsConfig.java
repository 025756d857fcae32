/*
 * Stand-in for the DoodleMobile ad helper, an outside ad service that cannot be had here.
 * It shows no ads; it records what the game asked of it so that a test can see it.
 */
package com.doodlemobile.helper;

public class DAdsConfig {
    public final AdsType type;
    public final String id;

    public DAdsConfig(AdsType type, String id) {
        this.type = type;
        this.id = id;
    }
}
