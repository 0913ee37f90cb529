/*
 * Declares methods whose bodies live in a native library that must be loaded before any call.
 */
package com.raldatix.model;

public class NativeMP3Decoder {
	private int ret;
	public native int initAudioPlayer(String path, int first_time);
	public native int getAudioBuf(short[] pcm, int size);
	public native void closeAduioFile();
	public native int getAudioSamplerate();
}
