package spp;

import android.bluetooth.BluetoothDevice;

import com.weltetra.scannersdk.adapter.spp.SppManager;

import java.io.Serializable;

/**
 * Type 0 creates a test connection; any other type creates a regular one.
 */
public final class SppManagerCallback implements O0.q_2 {
    public final int type;

    public SppManagerCallback(int i) {
        this.type = i;
    }

    @Override
    public final Object a(Object obj, Object obj2, Serializable serializable) {
        int type = this.type;
        // The arguments are cast unchecked to device, name and session id, so a wrong type throws
        // ClassCastException.
        BluetoothDevice cachedDevice = (BluetoothDevice) obj;
        String deviceName = (String) obj2;
        Long sessionId = (Long) serializable;
        switch (type) {
            case 0:
                return SppManager.createTestConnection(cachedDevice, deviceName, sessionId);
            default:
                return SppManager.createConnection(cachedDevice, deviceName, sessionId);
        }
    }
}
