/*
 * Lists the states a banner moves through and tells, for each constant, whether it counts as
 * active; every constant overrides the abstract isActive.
 */
package com.privito.sdk.banner;

/**
 * Represents banner state.
 */
public enum AdState {
    INITIAL {
        @Override
        public boolean isActive() {
            return false;
        }
    },
    LOADING {
        @Override
        public boolean isActive() {
            return false;
        }
    },
    LOADED {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    IMPRESSION {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    CLICK {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    CLOSE {
        @Override
        public boolean isActive() {
            return false;
        }
    };

    /**
     * True only for LOADED, IMPRESSION and CLICK; INITIAL, LOADING and CLOSE return false.
     */
    public abstract boolean isActive();
}
