/*
 * A marker type: extends MediationAdapter and declares no methods of its own.
 */
package com.privito.sdk.mediation;

public interface NativeMediationAdapter extends MediationAdapter {
}
