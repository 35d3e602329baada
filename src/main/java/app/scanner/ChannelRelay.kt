package app.scanner

import app.ble.ChannelRegistry
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Регистрирует новый канал в [registry] под очередным ключом и пересылает
 * его элементы в коллектор, пока канал не закрыт. При выходе (в том числе
 * по ошибке или отмене) канал снимается с регистрации и закрывается.
 */
class ChannelRelay(private val registry: ChannelRegistry) : suspend (FlowCollector<Long?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Long?>) {
        val channel = Channel<Long?>(64)
        val key: Long
        // One lock covers taking the key and registering the channel, so two relays never share a
        // key.
        synchronized(registry.lock) {
            key = registry.nextKey
            registry.nextKey = key + 1
            registry.channels[key] = channel
        }
        try {
            for (value in channel) collector.emit(value)
        } finally {
            // This uses the same lock as registration, and close runs only if this call still
            // finds the entry.
            synchronized(registry.lock) { registry.channels.remove(key)?.close() }
        }
    }
}
