package com.brirenix.ccme.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brirenix.ccme.R;
import com.brirenix.ccme.network.datamodel.Event;

/**
 * A row of action buttons, one per Type, of which the configure methods show those that apply.
 * Each button carries its Type as its tag.
 */
public class ActionView extends LinearLayout {
    public enum Type {
        BOOK(R.string.widget_action_book),
        ADD_TO_CALENDAR(R.string.widget_action_add_to_calendar),
        CALL(R.string.widget_action_call),
        MAP(R.string.widget_action_map),
        SURVEY(R.string.widget_action_survey);

        final int label;

        Type(int label) {
            this.label = label;
        }
    }

    public interface OnActionClickListener {
        void onActionClick(Type type);
    }

    private OnActionClickListener listener;

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final Type type : Type.values()) {
            Button button = new Button(context);
            button.setText(type.label);
            button.setTag(type);
            button.setVisibility(GONE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionClick(type);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Shows Book for a bookable event, Add to calendar when dates are still to come, Call with a
     * contact phone and Map with an address.
     */
    public void configureWithEvent(Event event) {
        show(Type.BOOK, event.isBookable());
        show(Type.ADD_TO_CALENDAR, !event.getEventStartFinishDateList().isEmpty());
        show(Type.CALL, !TextUtils.isEmpty(event.getContactPhone()));
        show(Type.MAP, !TextUtils.isEmpty(event.getAddress()));
        show(Type.SURVEY, false);
    }

    /**
     * Shows the Start survey button only.
     */
    public void configureForSurvey() {
        for (Type type : Type.values()) {
            show(type, type == Type.SURVEY);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    private void show(Type type, boolean visible) {
        getChildAt(type.ordinal()).setVisibility(visible ? VISIBLE : GONE);
    }
}
