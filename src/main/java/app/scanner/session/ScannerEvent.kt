package app.scanner.session

/** A raw event from the native core for one session, handed to ScannerSdk.enqueueEvent. */
interface ScannerEvent
