// Stand-in for the Flutter embedding (io.flutter.plugin.common.EventChannel), which no registry
// here serves. The Dart side listens by sending the MethodCall "listen" (and "cancel") on the
// channel's name; events come back as envelopes as MethodChannel describes, and null ends the
// stream.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** A named channel carrying a stream of events from the platform side to the Dart side. */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        // The sink of the current listener; a new listen replaces it and makes the old one silent.
        AtomicReference<EventSink> activeSink = new AtomicReference<>();
        messenger.setMessageHandler(
                name,
                (message, reply) -> {
                    MethodCall call = (MethodCall) message;
                    if ("listen".equals(call.method)) {
                        EventSink previous = activeSink.getAndSet(null);
                        if (previous != null) {
                            handler.onCancel(null);
                        }
                        EventSink sink = new Sink(activeSink);
                        activeSink.set(sink);
                        handler.onListen(call.arguments, sink);
                        reply.reply(Collections.singletonList(null));
                    } else if ("cancel".equals(call.method)) {
                        if (activeSink.getAndSet(null) != null) {
                            handler.onCancel(call.arguments);
                            reply.reply(Collections.singletonList(null));
                        } else {
                            reply.reply(Arrays.asList("error", "No active stream to cancel", null));
                        }
                    } else {
                        reply.reply(null);
                    }
                });
    }

    private final class Sink implements EventSink {
        private final AtomicReference<EventSink> activeSink;
        private final AtomicBoolean ended = new AtomicBoolean();

        Sink(AtomicReference<EventSink> activeSink) {
            this.activeSink = activeSink;
        }

        private boolean live() {
            return !ended.get() && activeSink.get() == this;
        }

        @Override
        public void success(Object event) {
            if (live()) {
                messenger.send(name, Collections.singletonList(event));
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (live()) {
                messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails));
            }
        }

        @Override
        public void endOfStream() {
            if (live() && !ended.getAndSet(true)) {
                messenger.send(name, null);
            }
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
