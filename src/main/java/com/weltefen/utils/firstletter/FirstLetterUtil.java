package com.weltefen.utils.firstletter;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The pinyin initials of a name, for the A-Z index of the contact lists.
 */
public class FirstLetterUtil {

	/**
	 * One lower-case initial per character: the pinyin initial of a Chinese character
	 * ("张三" gives "zs"), a Latin letter lower-cased, anything else as it is. A null or
	 * empty name gives "#", so the result is never empty.
	 */
	public static String getFirstLetter(String name) {
		// A name of only whitespace also gives "#".
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : name.trim().toCharArray()) {
			// Gives null for a character that is not Chinese.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				// Only the first reading is used, so a character with several pinyin takes the
				// first one listed.
				sb.append(pinyin[0].charAt(0));
			} else {
				// Locale.US avoids locale-specific casing such as the Turkish dotless i.
				sb.append(String.valueOf(c).toLowerCase(Locale.US));
			}
		}
		return sb.toString();
	}
}
