// Stand-in for the Flutter embedding (io.flutter.plugin.common.BinaryMessenger), which no registry
// here serves. Messages pass in-process as Java objects, with no codec: a method call is a
// MethodCall, a reply or an event is an envelope (see MethodChannel).
package io.flutter.plugin.common;

/** Sends messages to the other side of the engine and receives them by channel name. */
public interface BinaryMessenger {
    /** Sends a message to the other side without waiting for a reply. */
    void send(String channel, Object message);

    /** Sends a message to the other side; the reply (null when nobody listens) goes to callback. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or, with null, clears) the handler for messages arriving on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
