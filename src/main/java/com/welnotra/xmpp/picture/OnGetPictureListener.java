package com.welnotra.xmpp.picture;

/**
 * @brief Interface interface to get image
 */
public interface OnGetPictureListener {

	/**
	 * @brief callback when finish getting image.
	 * @param RequestCode
	 *            request code to get image
	 * @param data
	 *            the retured image , which type is File or Uri or bitmap
	 */
	public void onGetPictureEnd(int RequestCode, Object data);
}
