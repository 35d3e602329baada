package com.weltetra.scannersdk.model

/**
 * Label metadata attached to a capability item.
 *
 * @property kind Kind of label.
 * @property key Key of the label.
 * @property ownerKey Key of the item the label belongs to.
 * @property displayName Text of the label.
 * @property localizationKey Key used to localize the label.
 * @property rank Rank of the label.
 */
data class CapabilityLabel(
    val kind: CapabilityLabelKind,
    val key: String,
    val ownerKey: String,
    val displayName: String,
    val localizationKey: String,
    val rank: Int,
)
