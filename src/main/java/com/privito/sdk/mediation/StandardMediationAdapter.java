/*
 * A marker type that extends MediationAdapter and adds no methods.
 */
package com.privito.sdk.mediation;

public interface StandardMediationAdapter extends MediationAdapter {
}
