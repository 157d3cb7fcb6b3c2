package com.belveria.telolet;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import unnamed.ResultFormatter;

/**
 * DECODE: track audio pertama dari file jadi PCM 16-bit mono, dipotong ke maxMs,
 * lalu ditulis sebagai WAV.
 */
public class TeloletDecoder {

    static volatile String status = "";
    static volatile float progress = 0f;

    /** start() -> background thread, pantau lewat progress()/status().
     *  Output: WAV pcm di outWav. */
    public static void start(final String inPath, final String outWav, final int maxMs) {
        status = "busy"; progress = 0f;
        new Thread(new Runnable() { public void run() {
            try { status = decode(inPath, outWav, maxMs); }
            catch (Throwable e) {
                status = "err:" + e.getClass().getSimpleName() + " " + e.getMessage();
            }
        }}).start();
    }
    public static float progress() { return progress; }
    public static String status() { return status; }

    /** Synchronous decode. Return short info; artefak -> outWav. */
    public static String decode(String inPath, String outWav, int maxMs) throws IOException {
        MediaExtractor ex = new MediaExtractor();
        ex.setDataSource(inPath);
        int tr = -1; MediaFormat mf = null;
        for (int i = 0; i < ex.getTrackCount(); i++) {
            MediaFormat f = ex.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) { tr = i; mf = f; break; }
        }
        if (tr < 0) { ex.release(); return "err:noaudio"; }
        ex.selectTrack(tr);
        String mime = mf.getString(MediaFormat.KEY_MIME);
        int sr = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int ch = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec dec = null;

        long endUs = (long) maxMs * 1000L;
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inEos = false, outEos = false;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        long deadline = System.currentTimeMillis() + 90000;

        try {
            dec = MediaCodec.createDecoderByType(mime);
            dec.configure(mf, null, null, 0);
            dec.start();
            while (!outEos && System.currentTimeMillis() - deadline <= 0) {
                // --- input: sample dari extractor -> input buffer ---
                if (!inEos) {
                    int ii = dec.dequeueInputBuffer(10000);
                    if (ii >= 0) {
                        ByteBuffer ib = dec.getInputBuffer(ii);
                        int sz = ib != null ? ex.readSampleData(ib, 0) : -1;
                        long ts = ex.getSampleTime();
                        if (sz < 0 || ts > endUs) {
                            dec.queueInputBuffer(ii, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inEos = true;
                        } else {
                            dec.queueInputBuffer(ii, 0, sz, ts, 0);
                            ex.advance();
                            if (endUs > 0) progress = Math.min(0.95f, (float) ts / endUs);
                        }
                    }
                }
                // --- output: PCM dari output buffer, pakai BufferInfo.size ---
                int oi = dec.dequeueOutputBuffer(info, 10000);
                if (oi >= 0) {
                    ByteBuffer ob = dec.getOutputBuffer(oi);
                    if (info.size > 0 && ob != null) {
                        byte[] d = new byte[info.size];
                        ob.position(info.offset);
                        ob.limit(info.offset + info.size);
                        ob.get(d);
                        bos.write(d, 0, d.length);
                    }
                    dec.releaseOutputBuffer(oi, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outEos = true;
                } else if (oi == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // --- format baru: ambil sr+ch+encoding dari sini ---
                    MediaFormat nf = dec.getOutputFormat();
                    if (nf.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                        sr = nf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (nf.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                        ch = nf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    if (nf.containsKey(MediaFormat.KEY_PCM_ENCODING))
                        encoding = nf.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
            }
        } finally {
            if (dec != null) {
                try { dec.stop(); } catch (Throwable x) {}
                dec.release();
            }
            ex.release();
        }

        // --- PCM bytes -> int16 mono (rata-rata semua kanal, handle int16 / float) ---
        byte[] rawPcm = bos.toByteArray();
        int c = ch <= 0 ? 1 : ch;
        int frames = rawPcm.length / ((encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2) * c);
        long cap = (long) sr * maxMs / 1000L;
        if (frames > cap) frames = (int) cap;
        if (frames <= 0) return "err:empty";

        ByteBuffer src = ByteBuffer.wrap(rawPcm).order(ByteOrder.LITTLE_ENDIAN);
        byte[] pcm16 = new byte[frames * 2];
        ByteBuffer dst = ByteBuffer.wrap(pcm16).order(ByteOrder.LITTLE_ENDIAN);
        boolean isFloat = encoding == AudioFormat.ENCODING_PCM_FLOAT;
        int bps = isFloat ? 4 : 2;
        for (int i = 0; i < frames; i++) {
            float sum = 0f;
            for (int k = 0; k < c; k++) {
                int pos = (i * c + k) * bps;
                sum += isFloat ? src.getFloat(pos) : src.getShort(pos) / 32768f;
            }
            float v = sum / c;
            if (v > 1f) v = 1f; else if (v < -1f) v = -1f;
            dst.putShort((short) Math.round(v * 32767));
        }

        // --- tulis PCM mono sebagai WAV ke file ---
        writeWav(outWav, pcm16, sr);
        progress = 1f;
        return ResultFormatter.concat(sr, frames, "", ":");
    }

    // --- header WAV (little endian) + PCM 16-bit mono ke file ---
    public static void writeWav(String path, byte[] pcm, int sr) throws IOException {
        ByteBuffer hdr = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        hdr.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        hdr.putInt(pcm.length + 36);
        hdr.put("WAVE".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        hdr.put("fmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        hdr.putInt(16);
        hdr.putShort((short) 1);
        hdr.putShort((short) 1);
        hdr.putInt(sr);
        hdr.putInt(sr * 2);
        hdr.putShort((short) 2);
        hdr.putShort((short) 16);
        hdr.put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        hdr.putInt(pcm.length);
        java.io.FileOutputStream fos = new java.io.FileOutputStream(path);
        try { fos.write(hdr.array()); fos.write(pcm); }
        finally { fos.close(); }
    }
}
