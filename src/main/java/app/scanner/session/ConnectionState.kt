package app.scanner.session

/** Session states; NativeCallbacks maps the native raw values 0 to 7 onto the first eight. */
enum class ConnectionState {
    IDLE,
    DISCOVERING,
    CONNECTING,
    CONNECTED,
    READY,
    BUSY,
    RECONNECTING,
    DISCONNECTED,
    ERROR,
}
