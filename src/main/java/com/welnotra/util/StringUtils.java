/*
 * Emptiness check for input boxes; the text is trimmed before its length is measured.
 */
package com.welnotra.util;

import android.widget.EditText;

public class StringUtils {

	/** 输入框是否为空 (only blanks count as empty too). */
	public static boolean isNull(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}
}
