/*
 * Reports dropped events by source, with a timestamp that defaults to creation time.
 */
package com.weltetra.scannersdk.model

data class EventOverflow @JvmOverloads constructor(
    val source: Source,
    val droppedCount: Long,
    val timestampMs: Long = System.currentTimeMillis()
) {
    /**
     * SCAN is the only source.
     */
    enum class Source {
        SCAN
    }
}
