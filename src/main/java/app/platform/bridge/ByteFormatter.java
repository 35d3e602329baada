package app.platform.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

/**
 * One-argument lambdas told apart by kind. 10: the replacement for a key=value match when a debug
 * message is redacted; the key stays and the value becomes "<redacted>". 12: the back-off before a
 * GATT write is retried after a busy answer; it gets the 1-based attempt number and sleeps 10 ms
 * per attempt.
 */
public final class ByteFormatter implements Function1 {

    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 10: {
                MatchResult match = (MatchResult) value;
                return match.getGroupValues().get(1) + "=<redacted>";
            }
            case 12: {
                int attempt = (Integer) value;
                try {
                    Thread.sleep(10L * attempt);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("Unknown ByteFormatter kind: " + this.kind);
        }
    }
}
