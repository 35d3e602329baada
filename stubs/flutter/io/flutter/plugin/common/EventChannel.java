// Stand-in for the Flutter embedding (io.flutter.plugin.common.EventChannel), which no registry
// here serves. The Dart side listens by sending the MethodCall "listen" on the channel's name;
// each event comes back as a one-element list [event].
package io.flutter.plugin.common;

import java.util.Collections;

/** A named channel carrying a stream of events from the platform side to the Dart side. */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(
                name,
                (message, reply) -> {
                    if (!"listen".equals(((MethodCall) message).method)) {
                        reply.reply(null);
                        return;
                    }
                    handler.onListen(((MethodCall) message).arguments,
                            event -> messenger.send(name, Collections.singletonList(event)));
                    reply.reply(Collections.singletonList(null));
                });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
