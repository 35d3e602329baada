package spp;

/**
 * Life cycle of one SPP link, guarded by the connection's state lock.
 */
public enum SppLinkState {
    CREATED,
    READER_STARTED,
    TERMINATED
}
