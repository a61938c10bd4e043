/*
 * Shows a bold white text label that opens a dropdown of three discount sort options when tapped.
 * The popup window and its content layout are each built on first use and then reused. Each
 * option's click handler dismisses the popup. When the index differs from choice (0 rating, 1
 * date, 2 price), it stores the index, sets the label from the string array and calls the matching
 * listener method. The index survives state saving through SavedState.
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

public class DiscountsPopupView extends TextView {

    private PopupWindow window;
    /**
     * Index of the selected option. It starts at 0 (rating) because int fields default to zero,
     * and it also indexes choices for the label text.
     */
    private int choice;
    private LinearLayout contentLayout;
    private String[] choices;
    private onSaleSwitchListener switchListener;
    int prevId;

    public DiscountsPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DiscountsPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscountsPopupView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextSize(16);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.create(getTypeface(), Typeface.BOLD));
        // 80 scaled pixels wide: with a scaledDensity of 2.0 the label is 160 px wide and fills
        // the parent's height.
        int width = (int) (80 * getResources().getDisplayMetrics().scaledDensity);
        setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showChoiceSelector();
            }
        });
        // Label strings indexed by choice, so their order has to match the handlers: 0 rating, 1
        // date, 2 price.
        choices = getResources().getStringArray(R.array.filter_discounts);
    }

    /**
     * Created on first use and reused for every showing. It is made focusable so that the popup
     * holds focus while it is open.
     */
    private PopupWindow getWindow() {
        if (null == window) {
            window = new PopupWindow(getContext());
            window.setFocusable(true);
        }
        return window;
    }

    /**
     * Inflated once and cached, so the three click listeners are attached only once.
     * setCurrentChoice relies on this to click an option without the popup being shown.
     */
    private LinearLayout getContent() {
        if (null == contentLayout) {
            contentLayout = (LinearLayout) LayoutUtils.loadLayout(getContext(), R.layout.discounts_popup_list);
            contentLayout.findViewById(R.id.rating).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().dismiss();
                    // This guard means that picking the option that is already active only closes
                    // the popup, with no label change and no callback.
                    if (choice != 0) {
                        choice = 0;
                        setText(choices[choice]);
                        if (switchListener != null) {
                            switchListener.onRating();
                        }
                    }
                }
            });
            contentLayout.findViewById(R.id.date).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().dismiss();
                    if (choice != 1) {
                        choice = 1;
                        setText(choices[choice]);
                        if (switchListener != null) {
                            switchListener.onDate();
                        }
                    }
                }
            });
            contentLayout.findViewById(R.id.price).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().dismiss();
                    if (choice != 2) {
                        choice = 2;
                        setText(choices[choice]);
                        if (switchListener != null) {
                            switchListener.onPrice();
                        }
                    }
                }
            });
        }

        return contentLayout;
    }

    /**
     * Measures the content, sizes the window to it and shows it below this label.
     */
    private void showChoiceSelector() {
        View content = getContent();
        int height = getWindow().getMaxAvailableHeight(this);
        int width = (int) (90 * getResources().getDisplayMetrics().scaledDensity);
        // The height spec joins the AT_MOST mode with the space available below this anchor, so
        // the content measures no taller than fits; the measured height then becomes the window
        // height.
        content.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST | height);
        getWindow().setContentView(content);
        getWindow().setHeight(content.getMeasuredHeight());
        getWindow().setWidth(width);
        // An x offset of getWidth() - width right-aligns the popup with the label. A 160 px label
        // and a 180 px popup give -20, so the popup reaches 20 px past the label's left edge.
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
     * A state that is not a SavedState goes straight to the superclass. A SavedState passes its
     * wrapped state to the superclass, then choice is assigned before setCurrentChoice runs.
     * Because of that order, the replayed click sees no change, and only the label text is
     * refreshed.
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
     * Sets the label, then clicks the matching option in the cached content. That click closes the
     * popup and, if the index differs from choice, stores it and notifies the listener.
     * choices[choice] is read before the switch, so the index must exist in the array; any other
     * existing index falls to default and clicks rating.
     */
    public void setCurrentChoice(int choice){
        setText(choices[choice]);
        switch (choice){
            case 0:
                getContent().findViewById(R.id.rating).performClick();
                break;
            case 1:
                getContent().findViewById(R.id.date).performClick();
                break;
            case 2:
                getContent().findViewById(R.id.price).performClick();
                break;
            default:
                getContent().findViewById(R.id.rating).performClick();
                break;
        }
    }

    /**
     * Holds choice next to the superclass's saved state. The int is written after the superclass
     * data, and the Parcel constructor reads it back in that same order.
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
         * Lets the framework rebuild a SavedState from a Parcel when it restores the view
         * hierarchy.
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

    public void setSaleSwitchListener(onSaleSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * One callback per option. A callback fires from an option click only when the selection
     * actually changes.
     */
    public interface onSaleSwitchListener {
        void onRating();

        void onDate();

        void onPrice();
    }
}
