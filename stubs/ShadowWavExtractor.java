// Stand-in for Android's media device under Robolectric: a shadow of
// android.media.MediaExtractor that serves a PCM WAV file (16-bit or 32-bit float,
// any channel count) as one audio/raw track. Robolectric's MediaCodec passes the
// bytes through, so together they act as a raw PCM decoder. Not a real codec.

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaExtractor.class)
public class ShadowWavExtractor extends ShadowMediaExtractor {
    private int frameBytes = 1;
    private int sampleRate = 1;
    private long advancedBytes;
    private int lastRead;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        File f = new File(path);
        if (f.isFile()) {
            try { register(path, Files.readAllBytes(f.toPath())); }
            catch (IOException e) { throw new RuntimeException(e); }
        }
        super.setDataSource(path);
    }

    // RIFF/WAVE: fmt chunk gives the format, data chunk becomes the track
    private void register(String path, byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        if (b.length < 12 || bb.getInt(0) != 0x46464952 || bb.getInt(8) != 0x45564157) return;
        int fmt = 0, ch = 0, sr = 0, bits = 0;
        for (int p = 12; p + 8 <= b.length; ) {
            int id = bb.getInt(p), size = bb.getInt(p + 4), body = p + 8;
            if (id == 0x20746d66 && size >= 16) {
                fmt = bb.getShort(body);
                ch = bb.getShort(body + 2);
                sr = bb.getInt(body + 4);
                bits = bb.getShort(body + 14);
            } else if (id == 0x61746164) {
                int enc;
                if (fmt == 1 && bits == 16) enc = AudioFormat.ENCODING_PCM_16BIT;
                else if (fmt == 3 && bits == 32) enc = AudioFormat.ENCODING_PCM_FLOAT;
                else return;
                MediaFormat mf = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sr, ch);
                mf.setInteger(MediaFormat.KEY_PCM_ENCODING, enc);
                byte[] data = Arrays.copyOfRange(b, body, Math.min(b.length, body + size));
                addTrack(DataSource.toDataSource(path), mf, data);
                frameBytes = ch * bits / 8;
                sampleRate = sr;
                return;
            }
            p = body + size + (size & 1);
        }
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int n = super.readSampleData(buffer, offset);
        lastRead = Math.max(n, 0);
        return n;
    }

    @Implementation
    @Override
    protected boolean advance() {
        boolean more = super.advance();
        if (more) advancedBytes += lastRead;
        return more;
    }

    // time of the sample at the read position, from the bytes advanced over
    @Implementation
    protected long getSampleTime() {
        return advancedBytes / frameBytes * 1000000L / sampleRate;
    }
}
