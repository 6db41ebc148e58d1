package com.weltefen.widget.firstletter;

import java.util.Comparator;

/**
 * Orders rows by index letter, A to Z, with "#" (and anything not a letter) last.
 */
public class PinyinComparator implements Comparator<Content> {

	@Override
	public int compare(Content a, Content b) {
		boolean aOther = isOther(a.getLetter());
		boolean bOther = isOther(b.getLetter());
		if (aOther != bOther) {
			return aOther ? 1 : -1;
		}
		// Two non-letter rows compare equal, so a stable sort such as Collections.sort keeps their
		// input order.
		if (aOther) {
			return 0;
		}
		return a.getLetter().compareTo(b.getLetter());
	}

	private static boolean isOther(String letter) {
		return letter == null || letter.length() == 0 || letter.charAt(0) < 'A'
				|| letter.charAt(0) > 'Z';
	}
}
