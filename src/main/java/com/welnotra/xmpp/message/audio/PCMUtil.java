/*
 * Estimates a coarse volume level from a byte buffer of audio samples, read two bytes per sample.
 */
package com.welnotra.xmpp.message.audio;

public class PCMUtil {
	public static int getVolume(byte[] buffer, int readSize) {
		if (buffer != null) {
			double sum = 0;
			short sh;
			for (int i = 0; i < readSize; i += 2) {
				sh = 0;
				sh |= buffer[i];
				sh = (short) (sh << 16);
				sh |= buffer[i + 1];
				sum += sh * sh;
			}
			// The sum of squares is divided by twice the byte count, and its square root is
			// bucketed in steps of 4: a root of 10 gives level 3, while 0 or anything above 100
			// gives 0.
			double amplitude = sum / 2.0 / readSize;
			int volume = (int) Math.sqrt(amplitude);
			// 将音量映射为 1~5 级，超出范围为 0
			int volumeLevel = 0;
			if (volume > 0 && volume <= 4) {
				volumeLevel = 1;
			} else if (volume > 4 && volume <= 8) {
				volumeLevel = 2;
			} else if (volume > 8 && volume <= 12) {
				volumeLevel = 3;
			} else if (volume > 12 && volume <= 16) {
				volumeLevel = 4;
			} else if (volume > 16 && volume <= 100) {
				volumeLevel = 5;
			}
			return volumeLevel;
		}
		return 0;
	}
}
