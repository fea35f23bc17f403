/*
 * Creates a MediaMuxer that writes to an already-open file descriptor in the given format.
 */
package com.dradanex;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class MuxerFactory {
    public static MediaMuxer createMuxer(FileDescriptor fd, int format) throws IOException {
        return new MediaMuxer(fd, format);
    }
}
