/*
 * Copies the raw file unchanged behind a 44-byte little-endian WAV header. The header's sizes come
 * from the source file's length, so the file must be complete before the call. The data is
 * streamed 4 KB at a time.
 */
package com.cyleza.utils.voice;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 给录音线程写出的裸 PCM（8000Hz、单声道、16位，AmrInputStream 要的格式）加上 WAV 头
 */
public class Pcm2Wav {
	private static final int RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	public void convertAudioFiles(String src, String dst) throws IOException {
		FileInputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			// The size is read once, before copying, and is cast to int.
			int dataLength = (int) in.getChannel().size();
			writeHeader(out, dataLength);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void writeHeader(OutputStream out, int dataLength) throws IOException {
		// 8000 * 1 * 16 / 8 = 16000 bytes per second.
		int byteRate = RATE * CHANNELS * BITS / 8;
		out.write("RIFF".getBytes("US-ASCII"));
		// The RIFF size is the whole file minus its first 8 bytes: 36 more header bytes plus the
		// data.
		writeInt(out, 36 + dataLength);
		out.write("WAVEfmt ".getBytes("US-ASCII"));
		writeInt(out, 16);
		writeShort(out, 1); // PCM
		writeShort(out, CHANNELS);
		writeInt(out, RATE);
		writeInt(out, byteRate);
		// The block align is 1 * 16 / 8 = 2 bytes per sample frame.
		writeShort(out, CHANNELS * BITS / 8);
		writeShort(out, BITS);
		out.write("data".getBytes("US-ASCII"));
		writeInt(out, dataLength);
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		// Low byte first; OutputStream.write keeps only the low 8 bits of each shifted value.
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
	}
}
