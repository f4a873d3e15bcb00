/*
 * A marker type: extends MediationAdapter, declaring no further methods.
 */
package com.privito.sdk.mediation;

public interface VideoMediationAdapter extends MediationAdapter {
}
