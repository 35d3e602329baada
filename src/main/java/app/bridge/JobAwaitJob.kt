package app.bridge

import kotlinx.coroutines.Deferred

public suspend fun JobAwaitJob(job: Deferred<*>) {
    // Rethrows the job's failure, including cancellation.
    job.await()
}
