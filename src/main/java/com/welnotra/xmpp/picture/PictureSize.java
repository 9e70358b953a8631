/*
 * Fixed picture size constants: aspect 1:1, output 480 by 480, and separate card, message and
 * rotation sizes.
 */
package com.welnotra.xmpp.picture;

public interface PictureSize {

	int S_ASPECTX = 1;

	int S_ASPECTY = 1;

	int S_OUTPUTX = 480;

	int S_OUTPUTY = 480;

	int S_CARD_WIDTH = 1024;

	int S_CARD_HEIGHT = 1024;

	int S_MESSAGE_WIDTH = 800;

	int S_MESSAGE_HEIGHT = 600;

	int S_ROTATE_WIDTH = 512;

	int S_ROTATE_HEIGHT = 512;
}
