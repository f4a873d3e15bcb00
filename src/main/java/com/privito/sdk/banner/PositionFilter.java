/*
 * Answers whether an ad may be placed at a given list position.
 */
package com.privito.sdk.banner;

public interface PositionFilter {

    boolean isPlaceable(int position);

}
