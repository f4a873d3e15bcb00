/*
 * Marks the adapters of full-screen ads; it adds nothing to MediationAdapter.
 */
package com.privito.sdk.mediation;

public interface FullscreenMediationAdapter extends MediationAdapter {
}
