/*
 * Cancels the scope's job and waits for it and its children to finish, and only then shuts the
 * scanner SDK down.
 */
package app.bridge

import app.scanner.session.ScannerSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

public suspend fun cancelScopeAndShutdown(scope: CoroutineScope) {
    // error() throws IllegalStateException.
    val job = scope.coroutineContext[Job]
        ?: error("Current context doesn't contain Job in it: ${scope.coroutineContext}")
    job.cancel()
    job.join()
    // Shutdown failures are swallowed.
    runCatching {
        ScannerSdk.shutdown()
    }
}
