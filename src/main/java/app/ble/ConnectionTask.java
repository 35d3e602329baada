package app.ble;

import app.platform.bridge.ServiceSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the timeout logger for one specific MTU request. The token makes a stale task a no-op once
 * the MTU state holds a different request.
 */
public final class ConnectionTask implements Function0<Object> {
    public final MtuRequestState mtuRequest;
    public final ServiceSupplier timeoutLogger;
    public final long token;

    public ConnectionTask(MtuRequestState mtuRequest, long token, ServiceSupplier timeoutLogger) {
        this.mtuRequest = mtuRequest;
        this.token = token;
        this.timeoutLogger = timeoutLogger;
    }

    @Override
    public final Object invoke() {
        synchronized (this.mtuRequest) {
            // Only act while the MTU state still holds the request this task was created for.
            if (this.mtuRequest.token != this.token) {
                return Unit.INSTANCE;
            }
            if (this.mtuRequest.pending == null) {
                return Unit.INSTANCE;
            }
            // The timeout logger runs under the MTU state's lock and before complete(), which
            // continues the pending step. Every path returns Unit.INSTANCE.
            this.timeoutLogger.invoke();
            this.mtuRequest.complete();
            return Unit.INSTANCE;
        }
    }
}
