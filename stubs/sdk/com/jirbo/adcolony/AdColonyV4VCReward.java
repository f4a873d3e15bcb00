package com.jirbo.adcolony;

/**
 * Stand-in for an AdColony reward (not the real SDK): whether it was earned, and its name.
 */
public class AdColonyV4VCReward {

    private final boolean success;
    private final String name;

    AdColonyV4VCReward(boolean success, String name) {
        this.success = success;
        this.name = name;
    }

    public boolean success() {
        return success;
    }

    public String name() {
        return name;
    }
}
