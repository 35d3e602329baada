// Stand-in for the Flutter embedding (io.flutter.plugin.common.MethodChannel), which no registry
// here serves. In place of a codec, a call travels as a MethodCall and its reply as an envelope:
// a one-element list [result] for success, a three-element list [code, message, details] for an
// error, and null for a method nobody implements.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A named channel for method calls between the platform side and the Dart side. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Calls the handler on the other side; its answer, if any, reaches callback. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(
                name,
                new MethodCall(method, arguments),
                callback == null ? null : reply -> deliver(reply, callback));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(
                name,
                (message, reply) -> {
                    Result result =
                            new Result() {
                                @Override
                                public void success(Object value) {
                                    reply.reply(Collections.singletonList(value));
                                }

                                @Override
                                public void error(String code, String message, Object details) {
                                    reply.reply(Arrays.asList(code, message, details));
                                }

                                @Override
                                public void notImplemented() {
                                    reply.reply(null);
                                }
                            };
                    try {
                        handler.onMethodCall((MethodCall) message, result);
                    } catch (RuntimeException e) {
                        result.error("error", e.getMessage(), null);
                    }
                });
    }

    /** Hands a reply envelope on to a Result. */
    static void deliver(Object envelope, Result callback) {
        if (envelope == null) {
            callback.notImplemented();
            return;
        }
        List<?> list = (List<?>) envelope;
        if (list.size() == 1) {
            callback.success(list.get(0));
        } else {
            callback.error((String) list.get(0), (String) list.get(1), list.get(2));
        }
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
