/*
 * Suspends until the deferred job finishes, dropping its result; a failed job rethrows.
 */
package app.bridge

import kotlinx.coroutines.Deferred

public suspend fun awaitDeferred(job: Deferred<*>) {
    job.await()
}
