/*
 * Decides which list positions may hold an ad: a sorted set of explicit start positions, then
 * every period-th position after the last one. Config reads the "startPositions" array and the
 * "period" value from JSON, and build fills in defaults before creating the filter.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeriodicPositionFilter implements PositionFilter {

    @NonNull
    @VisibleForTesting
    final int[] startPositions;

    @VisibleForTesting
    final int period;

    @SuppressWarnings("Convert2Diamond")
    private PeriodicPositionFilter(@NonNull Set<Integer> startPositions, int period) {
        // define unique and sorted positions array
        ArrayList<Integer> positionList = new ArrayList<Integer>();
        // Sorted insertion: binarySearch returns the complement of the insertion point when the
        // item is absent, so {5, 2, 9} becomes [2, 5, 9] and a repeat is skipped.
        for (Integer item : startPositions) {
            int index = Collections.binarySearch(positionList, item);
            if (index < 0) positionList.add(~index, item);
        }
        int[] positions = new int[positionList.size()];
        for (int index = 0; index < positionList.size(); index++) {
            positions[index] = positionList.get(index);
        }
        this.startPositions = positions;
        this.period = period;
    }

    @Override
    public boolean isPlaceable(int position) {
        // With starts [2, 5] and period 4, positions 2, 5, 9 and 13 are placeable while 1 and 7
        // are not; a period of 0 allows only the explicit starts, and an empty start array allows
        // nothing.
        return startPositions.length != 0 && position >= startPositions[0] && (
                Arrays.binarySearch(startPositions, position) >= 0 || period > 0 &&
                position > startPositions[startPositions.length - 1] &&
                (position - startPositions[startPositions.length - 1]) % period == 0
        );
    }

    public static class Config {

        @Nullable
        private Set<Integer> startPositions;
        @Nullable
        private Integer period;

        @SuppressWarnings("Convert2Diamond")
        public Config(@NonNull JSONObject json) {
            // A missing or empty array leaves startPositions null; entries that are negative or
            // not integers read as -1 and are dropped.
            JSONArray startPositionsArray = json.optJSONArray("startPositions");
            if (startPositionsArray != null && startPositionsArray.length() > 0) {
                startPositions = new HashSet<Integer>();
                for (int index = 0; index < startPositionsArray.length(); index++) {
                    int position = startPositionsArray.optInt(index, -1);
                    if (position >= 0) {
                        startPositions.add(position);
                    }
                }
            }
            // Only a period of exactly -1 counts as absent; other negative values are kept here
            // and set to 0 by build.
            if (json.optInt("period", -1) != -1) {
                period = json.optInt("period");
            }
        }

        @Nullable
        public PeriodicPositionFilter build() {
            // Returns null when neither key was set; a period-only config starts at 0, so period 3
            // allows 0, 3, 6 and so on.
            if (startPositions != null || period != null) {
                if (startPositions == null) {
                    startPositions = new HashSet<Integer>(Collections.singletonList(0));
                }
                if (period == null || period < 0) {
                    period = 0;
                }
                return new PeriodicPositionFilter(startPositions, period);
            }
            return null;
        }
    }

}
