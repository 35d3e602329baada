// Stand-in for the Flutter embedding (io.flutter.embedding.engine.dart.DartExecutor), which no
// registry here serves. There is no Dart VM: the executor joins two in-process messengers, the
// platform side (this object, handed to plugins) and the Dart side (getDartMessenger(), used by
// whoever plays the Dart code). What one side sends reaches the handler the other side set for
// that channel name.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Side platform = new Side();
    private final Side dart = new Side();

    public DartExecutor() {
        platform.peer = dart;
        dart.peer = platform;
    }

    /**
     * The messenger as the Dart side sees it: a MethodChannel built on it calls the platform's
     * handlers, and its setMethodCallHandler receives the platform's invokeMethod calls.
     */
    public BinaryMessenger getDartMessenger() {
        return dart;
    }

    /** Listens, as the Dart side, to the platform's event channel of that name. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        dart.setMessageHandler(channel, (message, reply) -> events.success(((List<?>) message).get(0)));
        dart.send(channel, new MethodCall("listen", arguments));
    }

    @Override
    public void send(String channel, Object message) {
        platform.send(channel, message);
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        platform.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platform.setMessageHandler(channel, handler);
    }

    private static final class Side implements BinaryMessenger {
        final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        Side peer;

        @Override
        public void send(String channel, Object message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            if (handler == null) {
                if (callback != null) {
                    callback.reply(null);
                }
                return;
            }
            handler.onMessage(message, callback == null ? reply -> {} : callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
