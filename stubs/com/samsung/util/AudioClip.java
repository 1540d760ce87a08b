/*
 * Stand-in for the Samsung phone's sound device (com.samsung.util.AudioClip),
 * which no registry serves. It holds only what Main calls: a clip is read
 * from the MIDlet's resources, and play() makes no sound (no MMF player
 * exists here): it prints one line naming the clip, so that a run shows
 * what the phone would play.
 */
package com.samsung.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioClip {
    private final String fileName;
    private final byte[] data;
    private boolean playing;

    public AudioClip(int type, String fileName) throws IOException {
        InputStream in = AudioClip.class.getResourceAsStream(fileName);
        if (in == null)
            throw new IOException("no clip " + fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            data = out.toByteArray();
        } finally {
            in.close();
        }
        this.fileName = fileName;
    }

    public void play(int loop, int volume) {
        playing = true;
        System.out.println("AudioClip play " + fileName + " (" + data.length + " bytes, loop " + loop + ", volume " + volume + ")");
    }

    public void stop() {
        playing = false;
    }
}
