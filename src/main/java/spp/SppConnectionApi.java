package spp;

/**
 * What SppManager needs of a managed SPP link: the owning session, a quiet shutdown, and a write.
 */
public interface SppConnectionApi {
    long getSessionId();

    void terminate();

    boolean sendBytes(byte[] data);
}
