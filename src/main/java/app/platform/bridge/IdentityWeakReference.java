package app.platform.bridge;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class IdentityWeakReference extends WeakReference {
    public final int identityHash;

    public IdentityWeakReference(Object obj) {
        this(obj, null);
    }

    public IdentityWeakReference(Object obj, ReferenceQueue referenceQueue) {
        super(obj, referenceQueue);
        // The hash is captured now so it stays stable after the referent is collected.
        this.identityHash = System.identityHashCode(obj);
    }

    @Override
    public final boolean equals(Object other) {
        Object obj = get();
        // Once cleared, an instance equals only itself, so it can still remove its own map entry.
        if (obj == null) {
            return other == this;
        }
        return (other instanceof IdentityWeakReference) && ((IdentityWeakReference) other).get() == obj;
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
