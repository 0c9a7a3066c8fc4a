/*
 * Stand-in for the Audience Network SDK's Ad: what every ad object is, handed to its listener.
 */
package com.facebook.ads;

public interface Ad {
}
