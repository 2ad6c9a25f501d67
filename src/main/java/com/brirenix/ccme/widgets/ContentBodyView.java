package com.brirenix.ccme.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brirenix.ccme.network.datamodel.Activity;

/**
 * The body text of an activity. After addActivityLinks, web addresses, e-mail addresses and phone
 * numbers in the shown text, and in any text set later, are tappable links.
 */
public class ContentBodyView extends TextView {
    private static final int LINKS = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS;

    // No initialiser: TextView's constructor calls setText before the fields of this class are set.
    private boolean linksEnabled;

    public ContentBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addActivityLinks(Activity activity) {
        setMovementMethod(LinkMovementMethod.getInstance());
        linksEnabled = true;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (linksEnabled && text != null) {
            SpannableString linked = new SpannableString(text);
            // Linkify drops the links already in the text (e.g. HTML anchors); they are put back.
            URLSpan[] anchors = linked.getSpans(0, linked.length(), URLSpan.class);
            int[] bounds = new int[anchors.length * 2];
            for (int i = 0; i < anchors.length; i++) {
                bounds[2 * i] = linked.getSpanStart(anchors[i]);
                bounds[2 * i + 1] = linked.getSpanEnd(anchors[i]);
            }
            Linkify.addLinks(linked, LINKS);
            for (int i = 0; i < anchors.length; i++) {
                linked.setSpan(anchors[i], bounds[2 * i], bounds[2 * i + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text = linked;
        }
        super.setText(text, type);
    }
}
