/*
 * Checked exception that Mp3EncoderHelper.encode throws when its controller tells it to stop.
 */
package com.raldeza.dubbler.encode;

public class EncodeingInterruptException extends Exception {

	private static final long serialVersionUID = -1330759208691533297L;

}
