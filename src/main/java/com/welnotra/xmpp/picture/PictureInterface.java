/*
 * Intent extra keys and output-type values shared between PictureFragment and the picture activity
 * it starts.
 */
package com.welnotra.xmpp.picture;

public interface PictureInterface {

	String DATA_OPTIONS = "data_options";

	String DATA_OUT = "data_out";

	String DATA_OUT_BITMAP = "data_out_bitmap";

	String DATA_OUT_FILE = "data_out_file";

	String DATA_OUT_URI = "data_out_uri";

	String DATA_OUT_TYPE = "data_out_type";

	String PARAM_AUTO_ROTATE = "auto_rotate";

}
