package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Static facade that forwards each call to a helper class without changing its arguments or
 * result.
 */
public abstract class TextUtilsKt extends StringsBase {

	public static char singleCharOf(CharSequence str) {
		return StringsBase.singleCharOf(str);
	}

	/**
	 * The trailing int and Object parameters are passed on unchanged to CharSequenceUtils; they
	 * are not used here.
	 */
	public static boolean containsChar(CharSequence str, char c, boolean ignoreCase, int i, Object obj) {
		return CharSequenceUtils.containsChar(str, c, ignoreCase, i, obj);
	}

	public static boolean containsText(CharSequence str, CharSequence c, boolean ignoreCase, int i, Object obj) {
        return CharSequenceUtils.containsText(str, c, ignoreCase, i, obj);

	}

	public static boolean endsWithChar(CharSequence str, char c, boolean ignoreCase, int i, Object obj) {
        return CharSequenceUtils.endsWithChar(str, c, ignoreCase, i, obj);
	}

	public static CharRange getIndices(CharSequence str) {
        return CharSequenceUtils.getIndices(str);
	}

	public static int lastIndex(CharSequence str) {
        return CharSequenceUtils.lastIndex(str);
	}

	/**
	 * The start index s is passed through; its range rules belong to
	 * CharSequenceUtils.indexOfChar.
	 */
	public static int indexOfChar(CharSequence charSequence, char c, int s, boolean ignoreCase, int i, Object obj) {
        return CharSequenceUtils.indexOfChar(charSequence, c, s, ignoreCase, i, obj);
	}

	public static int indexOfText(CharSequence charSequence, String s, int i, boolean ignoreCase, int i2, Object obj) {
        return CharSequenceUtils.indexOfText(charSequence, s, i, ignoreCase, i2, obj);
	}


	public static int lastIndexOfChar(CharSequence charSequence, char c, int i, boolean b, int i1, Object _void) {
        return CharSequenceUtils.lastIndexOfChar(charSequence, c, i, b, i1, _void);
    }


	public static int lastIndexOfText(CharSequence charSequence, String s, int startIndex, boolean ignoreCase, int i, Object o) {
        return CharSequenceUtils.lastIndexOfText(charSequence, s, startIndex, ignoreCase, i, o);
    }


    /**
     * Errors from the target Appendable come back as IOException.
     */
    public static void appendValue(Appendable appendable, Object value, FormatOptions opts) throws IOException {
        AppendUtils.appendValue(appendable, value, opts);
    }

    public static String removeSuffixText(String str, CharSequence suffix) {
        return CharSequenceUtils.removeSuffixText(str, suffix);
    }

    public static String stripIndent(String rawString) {
        return EncodingUtils.stripIndent(rawString);
    }

    public static StringBuilder appendAll(StringBuilder stringBuilder, String... value) {
        return StringBuilderUtils.appendAll(stringBuilder, value);
    }

    /**
     * The limit and the trailing int and Object are passed through unchanged to the splitter.
     */
    public static List splitByStrings(CharSequence charSequence, String[] strArr, boolean ignoreCase, int limit, int i, Object obj) {
        return CharSequenceUtils.splitByStrings(charSequence, strArr, ignoreCase, limit, i, obj);
    }

    // Методы для преобразования строк в различные числовые типы данных
    public static Double toDoubleOrNull(String str) {
        // Returns null for text that does not parse, so no exception is thrown for bad input.
        return DoubleParser.toDoubleOrNull(str);
    }

    /**
     * Returns null for text that does not parse.
     */
    public static Integer toIntOrNull(String str) {
        return IntegerParser.toIntOrNull(str);
    }


    public static Long toLongOrNull(String str) {
        return IntegerParser.toLongOrNull(str);
    }


    public static boolean startsWithChar(CharSequence charSequence, char c, boolean ignoreCase, int i, Object obj) {
        return CharSequenceUtils.startsWithChar(charSequence, c, ignoreCase, i, obj);
    }


    public static String charsToString(char[] cArr) {
        return StringUtils.charsToString(cArr);
    }


    public static boolean startsWithText(String str, String str2, boolean ignoreCase) {
        return StringUtils.startsWithText(str, str2, ignoreCase);
    }


    public static boolean startsWithTextOpt(String str, String str2, boolean ignoreCase, int i, Object obj) {
        return StringUtils.startsWithTextOpt(str, str2, ignoreCase, i, obj);
    }


    public static boolean endsWithText(String str, String suffix, boolean ignoreCase) {
        return StringUtils.endsWithText(str, suffix, ignoreCase);
    }

    public static String replaceAllText(String str, String str2, String str3) {
        return CharSequenceUtils.replaceAllText(str, str2, str3);
    }

    public static boolean isBlankText(CharSequence charSequence) {
        return StringUtils.isBlankText(charSequence);
    }

    public static String replaceCharOpt(String str, char c, String str2, int i, Object obj) {
        return CharSequenceUtils.replaceCharOpt(str, c, str2, i, obj);
    }


    public static String replaceTextOpt(String str, String str2, String str3, int i, Object obj) {
        return CharSequenceUtils.replaceTextOpt(str, str2, str3, i, obj);
    }


    /**
     * Takes the first i characters; the bounds rules belong to StringUtils.prefixOf.
     */
    public static String prefixOf(CharSequence charSequence, int i) {
        return StringUtils.prefixOf(charSequence, i);
    }

    public static String replaceCharAll(String str, char c, String str2) {
        return CharSequenceUtils.replaceCharAll(str, c, str2);
    }


    public static String replaceCharFirstOpt(String str, char c, String str2, int i, Object obj) {
        return CharSequenceUtils.replaceCharFirstOpt(str, c, str2, i, obj);
    }


    public static String replaceCharPair(String str, char c, char c2, boolean ignoreCase , int i, Object obj) {
        return StringUtils.replaceCharPair(str, c, c2, ignoreCase, i, obj);
    }


    public static String replaceTextIgnoreCaseOpt(String str, String str2, String str3, boolean ignoreCase , int i, Object obj) {
        return StringUtils.replaceTextIgnoreCaseOpt(str, str2, str3, ignoreCase, i, obj);
    }


    public static String removeCharOpt(String str, char c, String str2, int i, Object obj) {
        return CharSequenceUtils.removeCharOpt(str, c, str2, i, obj);
    }


    public static String replaceTextIgnoreCase(String str, String str2, String str3, boolean ignoreCase) {
        return StringUtils.replaceTextIgnoreCase(str, str2, str3, ignoreCase);
    }


    public static String replaceTextFirstOpt(String str, String str2, String str3, int i, Object obj) {
        return CharSequenceUtils.replaceTextFirstOpt(str, str2, str3, i, obj);
    }


    public static String replaceFirstText(String str, String str2, String str3) {
        return CharSequenceUtils.replaceFirstText(str, str2, str3);
    }


    public static boolean containsTextOpt(String str, String str2, boolean ignoreCase, int i, Object obj) {
        return StringUtils.containsTextOpt(str, str2, ignoreCase, i, obj);
    }


    public static CharSequence trimText(CharSequence charSequence) {
        return CharSequenceUtils.trimText(charSequence);
    }
}
