/*
 * Breaks a string into tokens for sorting names by spelling. Each run of non-Han characters
 * becomes one token kept as it is. Each Han character becomes its own token, whose target is its
 * ASCII pinyin in upper case. The single shared instance owns one ICU transliterator, and each
 * call uses it under a lock.
 */
package net.alnetro.linkus.helper;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into runs of plain text and single Hanzi, each Hanzi with its pinyin, for sorting
 * names by spelling.
 */
public final class SpellConverter {

	public static final int LATIN = 1;
	public static final int PINYIN = 2;
	public static final int UNKNOWN = 3;

	private static SpellConverter instance;

	/**
	 * Han-Latin gives pinyin with tone marks, and Latin-ASCII then strips the marks.
	 */
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized SpellConverter getInstance() {
		if (instance == null) {
			instance = new SpellConverter();
		}
		return instance;
	}

	public static final class Token {
		public int type;
		public String source;
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	/**
	 * Empty for a null or empty input.
	 */
	public ArrayList<Token> tokenize(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Any non-Han character joins the current run, Latin or not; for "ab李c" the run "ab"
			// is flushed as its own token when 李 arrives.
			if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
				text.append(c);
				continue;
			}
			if (text.length() > 0) {
				tokens.add(new Token(LATIN, text.toString(), text.toString()));
				text.setLength(0);
			}
			String source = String.valueOf(c);
			String target;
			synchronized (transliterator) {
				target = transliterator.transliterate(source).trim();
			}
			// A result equal to the input means no reading was found, so the token is UNKNOWN;
			// otherwise the token is PINYIN, for example 李 gives LI.
			tokens.add(new Token(target.equals(source) ? UNKNOWN : PINYIN, source, target.toUpperCase()));
		}
		if (text.length() > 0) {
			tokens.add(new Token(LATIN, text.toString(), text.toString()));
		}
		return tokens;
	}
}
