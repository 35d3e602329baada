package com.weltetra.scannersdk.model

/**
 * One selectable value of a capability entry.
 *
 * @property value Literal value of the option.
 */
data class CapabilityOption(
    val value: String,
)
