/*
 * Routes Bluetooth discovery broadcasts for one discovery run, identified by runId. A found device
 * goes to SppManager with the run id, discovery finishing goes to SppManager's finish handler, and
 * discovery starting is only logged. A null action or any other action is ignored.
 */
package spp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weltetra.scannersdk.adapter.spp.SppManager;

import app.scanner.session.ScannerSdk;

import kotlin.ResultKt;

public final class SppDiscoveryReceiver extends BroadcastReceiver {
    public final int runId;

    public SppDiscoveryReceiver(int runId) {
        this.runId = runId;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Switch-on-string form: each hash constant only narrows the action and equals then
            // confirms it, so an unrelated action with a colliding hash still falls through to
            // return.
            int hashCode = action.hashCode();
            if (hashCode != -1780914469) {
                if (hashCode != 6759640) {
                    if (hashCode == 1167529923 && action.equals("android.bluetooth.device.action.FOUND")) {
                        SppManager.INSTANCE.onBluetoothDeviceFound(intent, this.runId);
                        return;
                    }
                    return;
                }
                if (action.equals("android.bluetooth.adapter.action.DISCOVERY_STARTED")) {
                    try {
                        Log.d("ScannerSdk", "SPP discovery broadcast: started");
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    ScannerSdk.logMessage("SPP discovery broadcast: started");
                    return;
                }
                return;
            }
            if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                SppManager.INSTANCE.onDiscoveryFinished(this.runId);
            }
        }
    }
}
