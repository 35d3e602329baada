package app.platform.bridge;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public TaskRunnable(int n, Object object) {
        this.kind = n;
        this.payload = object;
    }

    @Override
    public final void run() {
        // kind selects which action runs and how payload is cast.
        switch (kind) {
            case 0 -> {
                final var reference = (ReferenceCleaner) payload;
                // Once stopped, the drain neither runs nor reschedules itself.
                if (reference.stopped) {
                    return;
                }
                // Drain collected instances and ask the Dart side to drop their strong references.
                while (true) {
                    final var id = (IdentityWeakReference) reference.queue.poll();
                    if (id == null) {
                        break;
                    }
                    // Relies on IdentityWeakReference equality: a cleared reference still equals
                    // itself, so the polled instance finds its own map entry.
                    final var streamId = (Long) reference.strongRefs.remove(id);
                    // References not found in strongRefs are skipped, and nothing is sent for
                    // them.
                    if (streamId == null) {
                        continue;
                    }
                    reference.handles.remove(streamId);
                    reference.identities.remove(streamId);
                    final var sink = (ChannelCandidates) reference.stateHolder.candidates;
                    final var streamObject = new StrongRefId(streamId);
                    long deviceId = streamId;
                    new D.i(sink.messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", (x0.l_2) ChannelCandidates.codec.getValue(), 20).J(e1.a_2.D(Long.valueOf(deviceId)), new ReplyCallback(0, streamObject));
                }
                // Reschedules the drain every delay milliseconds until stopped is set.
                reference.handler.postDelayed(reference.removeTask, reference.delay);
            }
            case 1 -> {
                ((a0.h_2) payload).b();
            }
            case 2 -> {
                androidx.lifecycle.m_2 frame = (androidx.lifecycle.m_2) payload;
                androidx.lifecycle.j_2 record = frame.f;
                // ON_PAUSE is sent before ON_STOP. ON_STOP also requires c, which the first check
                // may have just set.
                if (frame.b == 0) {
                    frame.c = true;
                    record.a(androidx.lifecycle.d_2.ON_PAUSE);
                }
                if (frame.a == 0 && frame.c) {
                    record.a(androidx.lifecycle.d_2.ON_STOP);
                    frame.d = true;
                }
            }
            case 3 -> {
                ErrorSink.sendError((ErrorSink) payload, null, "unavailable", 1);
            }
            case 4 -> {
                ((O0.a_2) payload).b();
            }
            case 5 -> {
                ((io.flutter.plugin.platform.r_2) payload).f(false);
            }
            default -> {
                ((r0.c_2) payload).b.e.prefetchDefaultFontManager();
            }
        }
    }
}
