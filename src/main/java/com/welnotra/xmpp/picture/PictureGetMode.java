/*
 * Integer codes for how a picture is obtained, with -1 marking an error.
 */
package com.welnotra.xmpp.picture;

public interface PictureGetMode {

	int ERROR = -1;

	int PICTURE_CAMERA = 1000;

	int PICTURE_GALLERY = 1001;

	int PICTURE_SYS_CROP = 1002;

	int PICTURE_API = 1005;

}
