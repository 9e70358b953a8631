/*
 * Converts a name into a lowercase pinyin key without tones, writing ü as v. A single shared
 * instance configures the pinyin4j output format once, in its constructor.
 */
package com.welnotra.xmpp.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音: each Chinese character becomes its (first) pinyin, Latin letters stay; other
 * characters are dropped, so a name with neither gives "".
 */
public class Pinyin {

	private static Pinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private Pinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized Pinyin getInstance() {
		if (instance == null) {
			instance = new Pinyin();
		}
		return instance;
	}

	public String getPinyin(String chineseName) {
		StringBuilder sb = new StringBuilder();
		// A null name gives an empty key rather than an exception.
		if (chineseName == null) {
			return "";
		}
		for (char c : chineseName.toCharArray()) {
			// ASCII letters are kept as they are, while ASCII digits, spaces and punctuation are
			// dropped.
			if (c < 128) {
				if (Character.isLetter(c)) {
					sb.append(c);
				}
				continue;
			}
			try {
				String[] p = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (p != null && p.length > 0) {
					// A character with several readings contributes only the first one pinyin4j
					// lists, and a character with no reading, or one that throws, adds nothing.
					sb.append(p[0]);
				}
			} catch (Exception e) {
				DebugLog.logd("Pinyin", "no pinyin for " + c, e);
			}
		}
		return sb.toString();
	}
}
