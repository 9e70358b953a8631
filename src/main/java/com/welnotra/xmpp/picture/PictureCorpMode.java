/*
 * Values for options[2] in Picture: 1 keeps the image uncropped, 2 crops it.
 */
package com.welnotra.xmpp.picture;

public interface PictureCorpMode {
	static final int ORIGINAL = 1;
	static final int CORP = 2;
}
