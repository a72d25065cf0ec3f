/*
 * Copies one file's bytes to another through file channels, replacing the destination's contents.
 */
package com.draratro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Files {
    public static void copy(File src, File dest) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            long size = inChannel.size();
            long position = 0;
            // transferTo() may move fewer bytes than asked, so the loop resumes from the new
            // position until the source size is reached; an empty source copies nothing.
            while (position < size)
                position += inChannel.transferTo(position, size - position, outChannel);
        }
        finally {
            // The channels are closed here even when opening or copying throws.
            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();

        }
    }
}
