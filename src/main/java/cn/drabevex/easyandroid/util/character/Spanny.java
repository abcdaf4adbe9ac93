/*
 * A SpannableStringBuilder whose append methods return this for chaining and attach spans to only
 * the text each call adds, using a per-instance flag that defaults to SPAN_EXCLUSIVE_EXCLUSIVE.
 * Span ranges are computed after appending as [length - text.length, length). findAndSpan marks
 * each non-overlapping occurrence of a text with a fresh span from a GetSpan factory, while the
 * static spanText helpers wrap a whole sequence in spans without the builder.
 */
package cn.drabevex.easyandroid.util.character;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class Spanny extends SpannableStringBuilder {
    /**
     * Read by the private setSpan at each call, so setFlag only affects spans set afterwards.
     */
    private int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object span) {
        super(text);
        setSpan(span, 0, text.length());
    }

    /**
     * Each span covers the whole initial text, from 0 to length().
     */
    public Spanny(CharSequence text, Object...spans) {
        super(text);
        for (Object span : spans) {
            setSpan(span, 0, length());
        }
    }

    public Spanny append(CharSequence text, Object...spans) {
        append(text);
        for (Object span : spans) {
            // The range is computed after appending, so it covers just the new text: with "ab"
            // present, appending "cd" spans 2 to 4.
            setSpan(span, length() - text.length(), length());
        }
        return this;
    }

    public Spanny append(CharSequence text, Object span) {
        append(text);
        setSpan(span, length() - text.length(), length());
        return this;
    }

    public Spanny append(CharSequence text, ImageSpan span) {
        // A dot is prefixed so the image replaces that single character: with length 3, appending
        // "x" gives length 5 and the span covers 3 to 4, with "x" shown after the image.
        text = "." + text;
        append(text);
        setSpan(span, length() - text.length(), length() - text.length() + 1);
        return this;
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Deprecated
    public Spanny appendText(CharSequence text) {
        append(text);
        return this;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void setSpan(Object span, int start, int end) {
        setSpan(span, start, end, flag);
    }

    public Spanny findAndSpan(CharSequence text, Spanny.GetSpan getSpan) {
        int index = 0;
        while (index != -1) {
            index = toString().indexOf(text.toString(), index);
            if (index != -1) {
                // The factory supplies a new span per match, because setting the same span object
                // again moves its range instead of adding a second one.
                setSpan(getSpan.getSpan(), index, index + text.length());
                // Skipping past the match keeps matches from overlapping: searching "aa" in "aaa"
                // marks only index 0.
                index += text.length();
            }
        }
        return this;
    }

    public interface GetSpan {
        Object getSpan();
    }

    public static SpannableString spanText(CharSequence charSequence, Object... spans) {
        SpannableString spannableString = new SpannableString(charSequence);
        for (Object span : spans) {
            // The static helpers always use SPAN_EXCLUSIVE_EXCLUSIVE; the instance flag does not
            // apply here.
            spannableString.setSpan(span, 0, charSequence.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static SpannableString spanText(CharSequence charSequence, Object span) {
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(span, 0, charSequence.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
