/*
 * Mutable box for one DiscoveryFailure, which stays null until a failure is assigned.
 */
package app.scanner.session;

import com.weltetra.scannersdk.model.DiscoveryFailure;

public final class DiscoveryFailureHolder {

    public DiscoveryFailure failure;
}
