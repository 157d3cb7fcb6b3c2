package com.belveria.telolet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TeloletDecoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // mono 16-bit samples of a WAV, checked by javax.sound
    private short[] readMono(String path, int rate) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
        AudioFormat f = in.getFormat();
        assertEquals(1, f.getChannels());
        assertEquals(16, f.getSampleSizeInBits());
        assertEquals(rate, (int) f.getSampleRate());
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, f.getEncoding());
        short[] s = new short[(int) in.getFrameLength()];
        ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    private String out() {
        return new File(tmp.getRoot(), "out.wav").getPath();
    }

    @Test
    public void writeWavIsReadAsMono16Bit() throws Exception {
        byte[] pcm = {1, 0, -2, -1, 44, 1};
        TeloletDecoder.writeWav(out(), pcm, 16000);
        assertArrayEquals(new short[]{1, -2, 300}, readMono(out(), 16000));
        assertEquals(44 + pcm.length, new File(out()).length());
    }

}
