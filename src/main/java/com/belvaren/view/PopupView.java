/*
 * Shows a bold white text label that opens a dropdown of three price filters when tapped. The
 * popup window and its content layout are created lazily and then kept. Each filter's click
 * handler closes the popup. When the index differs from choice (0 all, 1 free, 2 paid), it records
 * the index, sets the label from the string array and calls the matching listener method.
 * SavedState carries the index across state saving.
 */
package com.belvaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.utils.LayoutUtils;

public class PopupView extends TextView {

    private PopupWindow window;
    /**
     * Selected filter index. It defaults to 0 (all) as an int field, and it also selects the label
     * from choices.
     */
    private int choice;
    private LinearLayout contentLayout;
    private String[] choices;
    private onSwitchListener switchListener;
    int prevId;

    public PopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextSize(16);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.create(getTypeface(), Typeface.BOLD));
        // 60 scaled pixels wide: with a scaledDensity of 3.0 the label is 180 px wide and fills
        // the parent's height.
        int width = (int) (60 * getResources().getDisplayMetrics().scaledDensity);
        setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showChoiceSelector();
            }
        });
        // Label strings looked up by choice; their order has to follow the handlers: 0 all, 1
        // free, 2 paid.
        choices = getResources().getStringArray(R.array.filter_apps_price);
    }

    /**
     * Built the first time it is needed and reused for each showing. It is made focusable so that
     * the popup holds focus while it is open.
     */
    private PopupWindow getWindow() {
        if (null == window) {
            window = new PopupWindow(getContext());
            window.setFocusable(true);
        }
        return window;
    }

    /**
     * Inflated a single time, so the click listeners are attached once. setCurrentChoice depends
     * on this to click a filter while the popup is hidden.
     */
    private LinearLayout getContent() {
        if (null == contentLayout) {
            contentLayout = (LinearLayout) LayoutUtils.loadLayout(getContext(), R.layout.popup_list);
            contentLayout.findViewById(R.id.all).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().dismiss();
                    // This check means that tapping the filter that is already selected just
                    // closes the popup, without a label update or a callback.
                    if (choice != 0) {
                        choice = 0;
                        setText(choices[choice]);
                        if (switchListener != null) {
                            switchListener.onAll();
                        }
                    }
                }
            });
            contentLayout.findViewById(R.id.free).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().dismiss();
                    if (choice != 1) {
                        choice = 1;
                        setText(choices[choice]);
                        if (switchListener != null) {
                            switchListener.onFree();
                        }
                    }
                }
            });
            contentLayout.findViewById(R.id.paid).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().dismiss();
                    if (choice != 2) {
                        choice = 2;
                        setText(choices[choice]);
                        if (switchListener != null) {
                            switchListener.onPaid();
                        }
                    }
                }
            });
        }

        return contentLayout;
    }

    /**
     * Measures the content, sizes the window to fit it and drops it down below this label.
     */
    private void showChoiceSelector() {
        View content = getContent();
        int height = getWindow().getMaxAvailableHeight(this);
        int width = (int) (90 * getResources().getDisplayMetrics().scaledDensity);
        // The height spec pairs the AT_MOST mode with the room available beneath this anchor, so
        // the measured content fits there; that measured height then sizes the window.
        content.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST | height);
        getWindow().setContentView(content);
        getWindow().setHeight(content.getMeasuredHeight());
        getWindow().setWidth(width);
        // The getWidth() - width offset lines up the popup's right edge with the label's. A 180 px
        // label and a 180 px popup give 0, so both edges match.
        getWindow().showAsDropDown(this, getWidth() - width, 0);
    }

    public int getCurrentChoice() {
        return choice;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.choice = choice;
        return ss;
    }

    /**
     * A state of any other type is handed to the superclass as is. A SavedState restores the
     * wrapped superclass state, then choice is assigned before setCurrentChoice. Because of that
     * order, the replayed click finds no change, and only the label text is set again.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            choice = ss.choice;
            setCurrentChoice(choice);
        }
    }

    /**
     * Updates the label, then clicks the matching filter in the cached content. That click closes
     * the popup and, when the index differs from choice, saves it and calls the listener.
     * choices[choice] is read before the switch, so the index has to be inside the array; any
     * other index inside it falls to default and clicks all.
     */
    public void setCurrentChoice(int choice){
        setText(choices[choice]);
        switch (choice){
            case 0:
                getContent().findViewById(R.id.all).performClick();
                break;
            case 1:
                getContent().findViewById(R.id.free).performClick();
                break;
            case 2:
                getContent().findViewById(R.id.paid).performClick();
                break;
            default:
                getContent().findViewById(R.id.all).performClick();
                break;
        }
    }

    /**
     * Stores choice together with the superclass's saved state. The int follows the superclass
     * data in the Parcel, and the Parcel constructor reads it back in the same order.
     */
    static class SavedState extends BaseSavedState {

        int choice;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.choice = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(choice);
        }

        /**
         * Used by the framework to recreate a SavedState from a Parcel during hierarchy restore.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setSwitchListener(onSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * One callback per filter. An option click calls it only when the selection changes.
     */
    public interface onSwitchListener {
        void onAll();

        void onFree();

        void onPaid();
    }
}
