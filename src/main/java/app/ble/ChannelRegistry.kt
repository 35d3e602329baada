package app.ble

import kotlinx.coroutines.channels.Channel

/**
 * The channels ChannelRelay registers for one session, under rising keys. lock guards nextKey and
 * channels together.
 */
class ChannelRegistry {
    val lock = Any()
    var nextKey: Long = 0L
    val channels: MutableMap<Long, Channel<Long?>> = LinkedHashMap()
}
