/*
 * Weak reference whose equality and hash follow the referent's identity, so it can key a
 * hash-based map or set. The hash is taken at construction and stays fixed after the referent is
 * collected.
 */
package app.platform.bridge;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class IdentityWeakReference extends WeakReference {
    public final int identityHash;

    public IdentityWeakReference(Object referent) {
        this(referent, null);
    }

    public IdentityWeakReference(Object referent, ReferenceQueue referenceQueue) {
        super(referent, referenceQueue);
        this.identityHash = System.identityHashCode(referent);
    }

    @Override
    public final boolean equals(Object other) {
        Object referent = get();
        // Once the referent is cleared, a reference equals only itself, so two cleared references
        // never match.
        if (referent == null) {
            return other == this;
        }
        return (other instanceof IdentityWeakReference) && ((IdentityWeakReference) other).get() == referent;
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
