package app.platform.bridge;

import android.os.Build;

public final class PlatformTransformer implements n.b_2 {
    public final int mode;

    public PlatformTransformer(int mode) {
        this.mode = mode;
    }

    @Override
    public final n.w_2 a(n.w_2 recoveryOperation) {
        n.l_2 recoveryRequest;
        // Picks a wrapper by API level: 34 and up, 30 to 33, 29, and anything older. Checks run
        // newest first so each level matches exactly one branch.
        if (Build.VERSION.SDK_INT >= 34) {
            recoveryRequest = new n.k(recoveryOperation);
        } else if (Build.VERSION.SDK_INT >= 30) {
            recoveryRequest = new n.j_2(recoveryOperation);
        } else if (Build.VERSION.SDK_INT >= 29) {
            recoveryRequest = new n.i(recoveryOperation);
        } else {
            recoveryRequest = new n.h_2(recoveryOperation);
        }
        recoveryRequest.c(this.mode, j.b_2.e);
        return recoveryRequest.b();
    }
}
