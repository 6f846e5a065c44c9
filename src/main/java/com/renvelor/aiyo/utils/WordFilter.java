package com.renvelor.aiyo.utils;

import java.util.List;

/**
 * Finds sensitive words (R.array.sensitive_words) in chat text.
 */
public class WordFilter {

	/** True when content contains any of the words. */
	public static boolean filter(String content, List<String> sensitiveWords) {
		if (content == null || sensitiveWords == null) {
			return false;
		}
		for (String word : sensitiveWords) {
			if (!StringUtils.isEmpty(word) && content.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
