/*
 * Mutable holder for a longitude and latitude; either may be null.
 */
package com.privito.sdk.network;

public class Coordinates {
    public Double longitude;
    public Double latitude;
}
