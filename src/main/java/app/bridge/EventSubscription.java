/*
 * Wraps one Flutter EventChannel and keeps the sink of its current listener, so native code can
 * push payloads with send. send does nothing while no one listens, so payloads sent before
 * onListen or after onCancel are dropped.
 */
package app.bridge;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import kotlin.jvm.internal.Intrinsics;

public final class EventSubscription implements EventChannel.StreamHandler {

    public EventChannel.EventSink activeSink;

    public final EventChannel channel;

    public EventSubscription(FlutterPlugin.FlutterPluginBinding binding, String channelName) {
        super();
        Intrinsics.checkNotNullParameter(binding, "binding");
        // The object registers itself as the stream handler in the constructor, so the channel can
        // accept listeners as soon as the object exists.
        this.channel = new EventChannel(binding.getBinaryMessenger(), channelName);
        this.channel.setStreamHandler(this);
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        // A new listener replaces the previous one; only the current sink receives payloads.
        this.activeSink = events;
    }

    @Override
    public final void onCancel(Object arguments) {
        this.activeSink = null;
    }

    public final void send(Object payload) {
        EventChannel.EventSink activeSink = this.activeSink;
        if (activeSink != null) {
            activeSink.success(payload);
        }
    }
}
