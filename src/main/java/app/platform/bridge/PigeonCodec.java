package app.platform.bridge;

import java.nio.ByteBuffer;

// Enum values travel as their integer code under custom type tags 129..134.
public class PigeonCodec extends x0.r_2 {
    @Override
    public Object f(byte type, ByteBuffer buffer) {
        // Tags arrive as signed bytes, so 129..134 read as -127..-122; for example (byte) 129 ==
        // -127.
        if (type == -127) {
            Long rawValue = (Long) e(buffer);
            if (rawValue != null) {
                // The Long is narrowed to int before matching. A null value or a code with no
                // matching constant decodes to null rather than throwing.
                int code = (int) rawValue.longValue();
                for (StatusCode candidate : StatusCode.values()) {
                    if (candidate.code == code) {
                        return candidate;
                    }
                }
            }
            return null;
        } else if (type == -126) {
            Long rawValue = (Long) e(buffer);
            if (rawValue != null) {
                int code = (int) rawValue.longValue();
                for (MediaType candidate : MediaType.values()) {
                    if (candidate.code == code) {
                        return candidate;
                    }
                }
            }
            return null;
        } else if (type == -125) {
            Long rawValue = (Long) e(buffer);
            if (rawValue != null) {
                int code = (int) rawValue.longValue();
                for (PermissionState candidate : PermissionState.values()) {
                    if (candidate.code == code) {
                        return candidate;
                    }
                }
            }
            return null;
        } else if (type == -124) {
            Long rawValue = (Long) e(buffer);
            if (rawValue != null) {
                int code = (int) rawValue.longValue();
                for (LoadState candidate : LoadState.values()) {
                    if (candidate.code == code) {
                        return candidate;
                    }
                }
            }
            return null;
        } else if (type == -123) {
            Long rawValue = (Long) e(buffer);
            if (rawValue != null) {
                int code = (int) rawValue.longValue();
                for (SourceType candidate : SourceType.values()) {
                    if (candidate.code == code) {
                        return candidate;
                    }
                }
            }
            return null;
        } else if (type != -122) {
            return super.f(type, buffer);
        } else {
            Long rawValue = (Long) e(buffer);
            if (rawValue != null) {
                int code = (int) rawValue.longValue();
                for (OrientationKind candidate : OrientationKind.values()) {
                    if (candidate.code == code) {
                        return candidate;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void k(x0.q_2 stream, Object value) {
        // Each tag written here must pair with the signed value checked in f: 129 with -127
        // through 134 with -122. Values that are none of these enums fall through to the base
        // codec.
        if (value instanceof StatusCode) {
            stream.write(129);
            // The code is written as a Long through the base path, matching the Long that f reads
            // back with e.
            k(stream, Long.valueOf(((StatusCode) value).code));
        } else if (value instanceof MediaType) {
            stream.write(130);
            k(stream, Long.valueOf(((MediaType) value).code));
        } else if (value instanceof PermissionState) {
            stream.write(131);
            k(stream, Long.valueOf(((PermissionState) value).code));
        } else if (value instanceof LoadState) {
            stream.write(132);
            k(stream, Long.valueOf(((LoadState) value).code));
        } else if (value instanceof SourceType) {
            stream.write(133);
            k(stream, Long.valueOf(((SourceType) value).code));
        } else if (value instanceof OrientationKind) {
            stream.write(134);
            k(stream, Long.valueOf(((OrientationKind) value).code));
        } else {
            super.k(stream, value);
        }
    }
}
