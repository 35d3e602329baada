package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps one named channel on the binding and forwards payloads to whichever listener request is
 * current.
 */
public final class EventSubscription {

    public x0.g_2 activeRequest;

    public final x0.h_2 channel;

    public EventSubscription(t0.a_2 binding, String channelName) {
        super();
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.channel = new x0.h_2(binding.c, channelName, 0);
        final D.i onListen = new D.i(this.channel, this);
        this.channel.a.e(this.channel.b, onListen);
    }

    public final void send(Object payload) {
        // Read once into a local, so the check and the send use the same request. When no request
        // is active, the payload is dropped.
        x0.g_2 activeRequest = this.activeRequest;
        if (activeRequest != null) {
            final D.i handler = activeRequest.b;
            // Only the sink that is still the current, unfinished one may emit.
            if (!activeRequest.a.get() && ((AtomicReference) handler.d).get() == activeRequest) {
                x0.h_2 methodChannel = (x0.h_2) handler.e;
                methodChannel.a.g(methodChannel.b, methodChannel.c.a(payload));
            }
        }
    }
}
