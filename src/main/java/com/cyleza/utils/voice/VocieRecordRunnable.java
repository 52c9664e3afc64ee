/*
 * Records microphone audio on the thread that runs it, streams raw PCM samples to a fixed file
 * under external storage, then converts that file to WAV and AMR beside it. Progress is reported
 * only through Handler messages: error, start, stop, a per-read loudness level, a stop after a
 * fast touch, and readiness of the AMR file. setFocus and setIsFastTouch act on run's early
 * checks. stop, called from another thread, ends the read loop, after which the same run call does
 * the conversion. The recorder and streams are released in run's finally block.
 */
package com.cyleza.utils.voice;

import android.media.AmrInputStream;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音类
 */
public class VocieRecordRunnable implements Runnable {

	/**
	 * Three layered streams onto the PCM file. Samples are written through the data stream, and
	 * all three are closed in run's finally block.
	 */
	private OutputStream mOutputStream = null;
	private BufferedOutputStream mBufferedOutputStream = null;
	private DataOutputStream mDataOutputStream = null;

	private AudioRecord mAudioRecord = null;
	private int mFrequency;
	private int mChannel;
	private int mAudioEncoding;
	private boolean mIsRecording = false;// 录音状态
	private boolean mIsActivityHasFocus = true;// 是否处于录音界面上.
	private boolean mIsFastTouch = false;

	private Handler mHandler;
	private String mPcmFilePath;
	private String mWavFilePath;

	/**
	 * 返回的数据区, 录音数据，为什么需要用 short类型，因为我们要做逐个数据累加
	 */
	private short[] mBuffer;

	/**
	 * Minimum buffer size reported by AudioRecord for the chosen parameters. It sizes both mBuffer
	 * and the recorder and is the read length on each loop.
	 */
	private int mBufferSize;// Buffer缓冲数据

	/**
	 * Codes sent in msg.what; the receiving Handler must use the same values.
	 */
	private static final int FASTTOUCH_TO_STOP = 71;
	private static final int START_TO_RECORD = 69;
	private static final int STOP_TO_RECORD = 70;
	private static final int RECORD_ERROR = 68;
	private static final int HANDLER_WHAT_VOICE = 51;
	private static final int CAN_SEND_VOICE = 85;// 语音文件创建成功，可以发送语音了.

	// 依次尝试的采样率
	private static final int[] FREQUENCY = { 8000, 11025, 16000, 22050, 32000,
			44100, 47250, 48000 };
	// 16Bit, 8Bit
	private static final short[] AUDIO_ENCODING = { 2, 3 };
	// 单声道, 双声道 (新旧两种声道常量)
	private static final short[] CHANNELS = { 16, 12, 2, 3 };

	/**
	 * Constructor.
	 * 
	 * @param handler
	 *            接收录音状态消息的 Handler.
	 */
	public VocieRecordRunnable(Handler handler) {
		this.mHandler = handler;
		this.mPcmFilePath = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator).append("cyleza").append(File.separator)
				.append("voice").append(File.separator).append("voice.pcm")
				.toString();
		this.mWavFilePath = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator).append("cyleza").append(File.separator)
				.append("voice").append(File.separator).append("voice.wav")
				.toString();
	}

	/**
	 * 参数设置
	 * 
	 * @return 是否找到可用的录音参数
	 */
	private boolean initRecorder() {
		// Tries each combination in order (rate, then encoding, then channel) and keeps the first
		// AudioRecord that reaches STATE_INITIALIZED, so 8000 Hz 16-bit mono is tried first.
		// Negative getMinBufferSize results are error codes and are skipped. A recorder that fails
		// to initialize is released before the next attempt.
		for (int sampleRate : FREQUENCY) {
			// 16Bit 8Bit 单声道 双声道
			for (short audioEncodingConfig : AUDIO_ENCODING) {
				for (short channelConfig2 : CHANNELS) {
					try {
						mBufferSize = AudioRecord.getMinBufferSize(
								sampleRate, channelConfig2, audioEncodingConfig);
						if (mBufferSize >= 0) {
							mBuffer = new short[mBufferSize];
							this.mAudioRecord = new AudioRecord(
									MediaRecorder.AudioSource.MIC, sampleRate,
									channelConfig2, audioEncodingConfig,
									mBufferSize);
							if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
								mFrequency = sampleRate;
								mAudioEncoding = audioEncodingConfig;
								mChannel = channelConfig2;
								return true;
							} else {
								mAudioRecord.release();
								mAudioRecord = null;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	@Override
	public void run() {
		try {
			// Focus is reset on every run, so only a setFocus(false) that arrives during
			// initRecorder makes the check below stop.
			mIsActivityHasFocus = true;
			// 初始化设置
			if (!initRecorder()) {
				Message msg = mHandler.obtainMessage();
				msg.what = RECORD_ERROR;
				mHandler.sendMessage(msg);
				return;
			}
			// 没有焦点则关闭录音, 有焦点则启动录音
			if (!mIsActivityHasFocus) {
				Message msg = mHandler.obtainMessage();
				msg.what = STOP_TO_RECORD;
				mHandler.sendMessage(msg);

				return;
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = START_TO_RECORD;
				mHandler.sendMessage(msg);
			}

			// 写pcm音频文件.
			File pcmFile = new File(mPcmFilePath);
			// mkdir creates one level at a time, so the grandparent folder is made before the
			// parent.
			File upLevelFilepcm = new File(pcmFile.getParent());
			File upUpLevelFilePcm = new File(upLevelFilepcm.getParent());
			if (!upUpLevelFilePcm.exists()) {
				upUpLevelFilePcm.mkdir();
			}
			if (!upLevelFilepcm.exists()) {
				upLevelFilepcm.mkdir();
			}
			// Deleting first means each recording starts from an empty file.
			if (pcmFile.exists()) {
				pcmFile.delete();
			}
			pcmFile.createNewFile();
			// 输出流.
			this.mOutputStream = new FileOutputStream(pcmFile);
			this.mBufferedOutputStream = new BufferedOutputStream(
					mOutputStream);

			this.mDataOutputStream = new DataOutputStream(
					mBufferedOutputStream);

			// 开始录音
			this.mAudioRecord.startRecording();
			this.mIsRecording = true;

			// After a fast touch the recorder stops at once. No conversion or CAN_SEND_VOICE
			// message follows.
			if (mIsFastTouch) {// 快速点击时直接停止录音.
				if (this.mAudioRecord != null) {
					this.mAudioRecord.stop();// 停止录音
				}
				Message stopMsg = this.mHandler.obtainMessage();
				stopMsg.what = FASTTOUCH_TO_STOP;
				this.mHandler.sendMessage(stopMsg);
			} else {
				// 所有的准备工作都已经做好, 录音开始.
				while (mIsRecording) {
					int bufferReadResult = mAudioRecord.read(mBuffer, 0, mBufferSize); // 到buffer缓冲中.
					// 录音数据为整型short(两个字节), 按低字节在前写入文件
					long v = 0;
					// Only the samples actually read are written, two little-endian bytes each.
					for (int i = 0; i < bufferReadResult; i++) {
						mDataOutputStream.write(getBytes(mBuffer[i]));
						// 音量处理
						v += mBuffer[i] * mBuffer[i]; // 累计要除以缓冲数据大小
					}
					// 根据平方和计算音量分贝值, v 为 0 时结果为负无穷
					double db = 10 * Math.log10((double) v / (double) mBuffer.length);
					if (db > 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = HANDLER_WHAT_VOICE;
						msg.arg1 = (int) db;
						mHandler.sendMessage(msg);
					}
				}
				// 处理文件格式的转换.
				this.mAudioRecord.stop();
				// Pushes buffered samples to the file before the converters read it.
				this.mDataOutputStream.flush();
				this.convertPcm2Amr(); // 转换为amr.
			}

		} catch (IOException e) {
			// Only IOException is reported here; other exceptions skip this message but still run
			// the finally block.
			Message errorMsg = this.mHandler.obtainMessage();
			errorMsg.what = RECORD_ERROR;
			this.mHandler.sendMessage(errorMsg);
			e.printStackTrace();
		} finally {
			try {
				// The outer stream is closed first, so its buffered bytes are flushed into the
				// streams beneath it.
				if (mDataOutputStream != null)
					mDataOutputStream.close();

				if (mBufferedOutputStream != null)
					mBufferedOutputStream.close();

				if (mOutputStream != null)
					mOutputStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (mAudioRecord != null) {
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}

	}

	public byte[] getBytes(short s) {
		byte[] buf = new byte[2];
		for (int i = 0; i < buf.length; i++) {
			// Takes the low byte, then shifts right by 8. Example: 0x1234 becomes {0x34, 0x12},
			// and -1 becomes {0xFF, 0xFF} because the shift keeps the sign.
			buf[i] = (byte) (s & 0x00ff);
			s >>= 8;
		}
		return buf;
	}

	/**
	 * 语音录制之后的文件格式转化成amr.
	 */
	private void convertPcm2Amr() {
		// 将pcm转换为wav, 将wav转换为amr.
		this.convertPcm2Wav();
		// The AMR step runs even if the WAV step failed. A failure here is only printed, and no
		// CAN_SEND_VOICE message is sent.
		try {
			this.wav2amr(this.mWavFilePath);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("wav 转 pcm 失败");
		}
	}

	private void convertPcm2Wav() {
		Pcm2Wav tool = new Pcm2Wav();
		try {
			// Failures are only printed; the caller continues either way.
			tool.convertAudioFiles(this.mPcmFilePath, this.mWavFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("pcm 转 wav 失败");
		}
	}

	private void wav2amr(String wavFileName) throws IOException {
		InputStream inStream = new FileInputStream(wavFileName);
		// AmrInputStream encodes the PCM bytes it reads into AMR frames, which follow the header
		// written below.
		AmrInputStream aStream = new AmrInputStream(inStream);
		// The output path is the input path with ".wav" replaced by ".amr"; FileOutputStream
		// truncates any existing file.
		File file = new File(wavFileName.replace(".wav", ".amr"));
		file.createNewFile();
		OutputStream out = new FileOutputStream(file);
		int len;
		byte[] buffer = new byte[1024];

		// AMR 文件头 "#!AMR\n"
		out.write((char) 0x23);
		out.write((char) 0x21);
		out.write((char) 0x41);
		out.write((char) 0x4D);
		out.write((char) 0x52);
		out.write((char) 0x0A);

		// Copies until read returns zero or -1.
		while ((len = aStream.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		out.close();
		aStream.close();

		// Sent only after the AMR file has been fully written and closed.
		Message msgSendVoice = this.mHandler.obtainMessage();
		msgSendVoice.what = CAN_SEND_VOICE;
		this.mHandler.sendMessage(msgSendVoice);
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		// Ends the read loop after its current read; run then stops the recorder and converts the
		// file.
		this.mIsRecording = false;
	}

	/**
	 * 设置焦点的 boolean 值.
	 * 
	 * @param isfoucs
	 */
	public void setFocus(boolean isfoucs) {
		// Consulted only in run, right after initRecorder.
		this.mIsActivityHasFocus = isfoucs;
	}

	/**
	 * 设置快速点击的 boolean 值.
	 * 
	 * @param isFastTouch
	 */
	public void setIsFastTouch(boolean isFastTouch) {
		// Takes effect only if set before run checks it after startRecording.
		this.mIsFastTouch = isFastTouch;
	}
}
