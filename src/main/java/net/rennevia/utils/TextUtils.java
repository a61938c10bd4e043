package net.rennevia.utils;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class TextUtils {


    public static String capitalize(String str) {
        String result;

        if (str == null) {
            result = null;
        } else if (str.length() > 1) {
            // Only the first character is uppercased; the rest is lowercased, so "hELLO" becomes
            // "Hello".
            String first = str.substring(0, 1).toUpperCase();
            String second = str.substring(1).toLowerCase();
            // Trimming happens only in this branch; a single-character string is returned
            // untrimmed.
            result = new StringBuilder(first)
                    .append(second)
                    .toString()
                    .trim();
        } else {
            result = str.toUpperCase();
        }

        return result;

    }

    /**
     * Returns noun in its plural form depending on amount.
     * @param amount
     * @param one for 1
     * @param two for 2, 3 and 4
     * @param many for 5, 6, 7, 8, 9, 10, 11 etc
     * @return word in its singular or plural form.
     */
    public static String getPlural(int amount, String one, String two, String many) {
        // Only the last two digits matter, e.g. 112 gives amt 12 and 1021 gives amt 21.
        int amt = amount % 100;
        int rest = amt % 10;
        String noun = many;

        // Values 11 to 19 always take the many form. For example 12 gives many, 22 gives two, and
        // 21 gives one.
        if (amt <= 10 || amt >= 20) {
            if ((rest > 1) && (rest < 5)) {
                noun = two;
            } else if (rest == 1) {
                noun = one;
            }
        }
        return noun;
    }

    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, boolean exactly, CharacterStyle... cs) {
        // Start and end refer to the points where the span will apply
        int tokenLen = token.length();
        int start = text.toString().indexOf(token) + tokenLen;
        int end = text.toString().indexOf(token, start);

        // Nothing between the tokens: style the whole text instead. The tokens are still deleted
        // at their own places.
        int spanStart = start;
        int spanEnd = end;
        if (exactly) {
            if (start == end) {
                spanStart = 0;
                spanEnd = text.length();
            }

        }

        // Both positions must be found before any text is changed. Otherwise the original text is
        // returned unchanged.
        if (start > -1 && end > -1) {
            // Copy to a new spannable so we can modify it
            SpannableStringBuilder newText = setSpanBetweenTokens(text, spanStart, spanEnd, cs);

            // Delete the tokens before and after the span
            newText.delete(end, end + tokenLen);
            // The closing token is deleted first so that start still points at the same character
            // for this second delete.
            newText.delete(start - tokenLen, start);
            text = newText;
        }

        return text;
    }

    public static SpannableStringBuilder setSpanBetweenTokens(CharSequence text, int start, int end, CharacterStyle... cs) {
        // Copy to a new spannable so we can modify it
        SpannableStringBuilder newText = new SpannableStringBuilder(text);
        if (start > -1 && end > -1) {
            // Set the span
            for (CharacterStyle c : cs) {
                // Flags 0 applies each style to the exact range from start to end.
                newText.setSpan(c, start, end, 0);
            }
        }
        return newText;
    }

}
