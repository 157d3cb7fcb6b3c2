/*
 * Exercises TeloletDecoder end to end on real files in a temporary folder. The wav helper builds
 * RIFF/WAVE inputs from a repeated frame, and readMono reads the output back through javax.sound
 * and asserts it is mono signed 16-bit at the expected rate. The tests cover writeWav, and
 * decode's channel averaging, float conversion and maxMs cap. They also cover the
 * start/status/progress background path and the "err:" status strings returned on failure.
 */
package com.belveria.telolet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeloletDecoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // mono 16-bit samples of a WAV, checked by javax.sound
    private short[] readMono(String path, int rate) throws Exception {
        // javax.sound parses the header independently of the decoder, so a malformed header fails
        // here rather than being trusted.
        AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
        AudioFormat f = in.getFormat();
        assertEquals(1, f.getChannels());
        assertEquals(16, f.getSampleSizeInBits());
        assertEquals(rate, (int) f.getSampleRate());
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, f.getEncoding());
        // Mono 16-bit means one short per frame, so the frame count sizes the array exactly.
        short[] s = new short[(int) in.getFrameLength()];
        // WAV PCM data is little-endian, so the byte order must be set before viewing the bytes as
        // shorts.
        ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    // WAV input: format 1 (16-bit) or 3 (32-bit float), frames of interleaved samples
    private String wav(String name, int format, int ch, int rate, int frames, float[] frame)
            throws Exception {
        // Bytes per sample: 4 for float, 2 for 16-bit.
        int bps = format == 3 ? 4 : 2;
        // The 44-byte header is the 12-byte RIFF preamble, the 24-byte fmt chunk and the 8-byte
        // data chunk header.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * ch * bps).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes the 8 bytes of the tag and the size field itself.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes());
        // Byte rate and block align follow from the other fields; stereo 16-bit at 8000 Hz gives
        // 32000 and 4.
        b.putInt(16).putShort((short) format).putShort((short) ch).putInt(rate)
                .putInt(rate * ch * bps).putShort((short) (ch * bps)).putShort((short) (bps * 8));
        b.put("data".getBytes()).putInt(frames * ch * bps);
        for (int i = 0; i < frames; i++)
            for (float v : frame)
                if (format == 3) b.putFloat(v); else b.putShort((short) v);
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b.array()); }
        return f.getPath();
    }

    private String out() {
        return new File(tmp.getRoot(), "out.wav").getPath();
    }

    @Test
    public void writeWavIsReadAsMono16Bit() throws Exception {
        // Little-endian pairs: (1,0) is 1, (-2,-1) is -2, (44,1) is 256+44 = 300.
        byte[] pcm = {1, 0, -2, -1, 44, 1};
        TeloletDecoder.writeWav(out(), pcm, 16000);
        assertArrayEquals(new short[]{1, -2, 300}, readMono(out(), 16000));
        assertEquals(44 + pcm.length, new File(out()).length());
    }

    @Test
    public void decodeAveragesStereoAndCapsAtMaxMs() throws Exception {
        String in = wav("st.wav", 1, 2, 8000, 16000, new float[]{1000, 3000});
        // 16000 frames at 8000 Hz is 2 s, and a 500 ms cap keeps 4000 frames; the result reads
        // rate:frames.
        assertEquals("8000:4000", TeloletDecoder.decode(in, out(), 500));
        short[] s = readMono(out(), 8000);
        assertEquals(4000, s.length);
        // Each stereo frame averages to (1000 + 3000) / 2 = 2000.
        for (short v : s) assertEquals(2000, v);
    }

    @Test
    public void decodeReadsFloatInput() throws Exception {
        String in = wav("fl.wav", 3, 1, 11025, 11025, new float[]{0.25f});
        assertEquals("11025:11025", TeloletDecoder.decode(in, out(), 1000));
        // A float of 0.25 must come out as 8192, a quarter of 32768.
        for (short v : readMono(out(), 11025)) assertEquals(8192, v);
    }

    @Test
    public void startRunsInBackgroundUntilDone() throws Exception {
        // a minute of input keeps the thread busy well past the first check
        String in = wav("bg.wav", 1, 1, 8000, 480000, new float[]{-500});
        TeloletDecoder.start(in, out(), 50000);
        // start must return while decoding still runs, so the first status is "busy".
        assertEquals("busy", TeloletDecoder.status());
        while ("busy".equals(TeloletDecoder.status())) Thread.sleep(10);
        // 480000 frames is 60 s at 8000 Hz, and the 50000 ms cap keeps 400000 frames.
        assertEquals("8000:400000", TeloletDecoder.status());
        assertEquals(1f, TeloletDecoder.progress(), 0f);
    }

    @Test
    public void errorsComeBackAsStatus() throws Exception {
        File noWav = tmp.newFile("a.txt");
        // A file with no audio yields "err:noaudio" instead of an exception.
        assertEquals("err:noaudio", TeloletDecoder.decode(noWav.getPath(), out(), 1000));
        String in = wav("e.wav", 1, 1, 8000, 800, new float[]{1});
        // A maxMs of 0 leaves nothing to write and yields "err:empty".
        assertEquals("err:empty", TeloletDecoder.decode(in, out(), 0));
        // The output directory does not exist, so the background write fails, and status reports
        // the exception's simple name.
        TeloletDecoder.start(in, new File(tmp.getRoot(), "no/dir.wav").getPath(), 1000);
        while ("busy".equals(TeloletDecoder.status())) Thread.sleep(10);
        assertTrue(TeloletDecoder.status(), TeloletDecoder.status().startsWith("err:FileNotFoundException "));
    }
}
