/*
 * Watches text fields and enables a group of buttons only when every watched field holds non-blank
 * text; otherwise it disables and greys them. On each text change it rechecks all fields, not just
 * the one that changed. It clears the error on matching TextInputLayouts for blank fields and
 * recolours optional card views with the same filled-or-not result. The theme colour used for
 * enabled buttons can be changed between checks.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvira.beanbag.R;

import java.util.ArrayList;

public class TextChangeHandler implements TextWatcher {
    /**
     * Fields checked on every change; when lstTextInputLayout is given, its entry at index i
     * belongs to field i.
     */
    private ArrayList<? extends TextView> lstTextViews;
    private ArrayList<CardView> lstCardViews;
    private ArrayList<TextInputLayout> lstTextInputLayout;
    /**
     * Typed as View, so any view can be enabled or disabled here, not only Button instances.
     */
    private ArrayList<? extends View> lstButton;
    private Context context;
    private int themeColor;
    /**
     * Resource id for the enabled card colour; any negative value selects default_color instead.
     */
    private int cvEnabledColorId = -1;

    public TextChangeHandler(ArrayList<? extends TextView> lstTextViews, ArrayList<? extends View> lstButton, Context context, ArrayList<TextInputLayout> lstTextInputLayout, int themeColor) {
        this.lstTextViews = lstTextViews;
        this.lstButton = lstButton;
        this.lstTextInputLayout = lstTextInputLayout;
        this.context = context;
        this.themeColor = themeColor;
    }

    /**
     * Takes effect at the next text change, because enabled buttons are only recoloured inside
     * onTextChanged.
     */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text is trimmed first, so whitespace counts as empty. With fields "abc" and "  ", the
        // flag ends false and all buttons are disabled. With an empty field list it stays true,
        // and the buttons are enabled.
        boolean fields_are_filled = true;
        for (int i = 0; i < lstTextViews.size(); i++) {
            if (TextUtils.isEmpty(lstTextViews.get(i).getText().toString().trim())) {
                if(this.lstTextInputLayout != null) {
                    // Clears any error on the layout at the same index as the blank field, so an
                    // old validation message does not stay on an emptied field.
                    this.lstTextInputLayout.get(i).setError(null);
                }
                fields_are_filled = false;
            }
        }

        for (View button : lstButton) {
            if (fields_are_filled) {
                enableButton(button);
            } else {
                disableButton(button);
            }
        }

        // Cards are recoloured only if a card list is present, using the same filled result as the
        // buttons.
        if(this.lstCardViews != null) {
            for (CardView cardView : lstCardViews) {
                if (fields_are_filled) {
                    if (cvEnabledColorId >= 0) {
                        cardView.setCardBackgroundColor(context.getResources().getColor(cvEnabledColorId));
                    } else {
                        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.default_color));
                    }
                } else {
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.button_disable_bg_color));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void disableButton(View button) {
        button.setEnabled(false);
        button.setBackgroundColor(context.getResources().getColor(R.color.button_disable_bg_color));
        // A Button is also a TextView, so for a Button both branches run and set the same colour
        // twice.
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(context.getResources().getColor(R.color.button_disable_font_color));
        } if (button instanceof Button) {
            ((Button) button).setTextColor(context.getResources().getColor(R.color.button_disable_font_color));
        }
    }

    private void enableButton(View button) {
        button.setEnabled(true);
        // Enabled buttons take the current themeColor as a colour value, not a resource id.
        button.setBackgroundColor(themeColor);
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(context.getResources().getColor(R.color.default_color));
        } if (button instanceof Button) {
            ((Button) button).setTextColor(context.getResources().getColor(R.color.default_color));
        }
    }
}
