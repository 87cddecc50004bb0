/*
 * Swaps text colours between two radio buttons to mark the selected one. With b true, rb1 turns
 * white and rb2 takes the button_line_blue colour; with b false the colours are reversed.
 */
package com.belrenix.redenvelope.util;

import android.content.res.Resources;
import android.widget.RadioButton;

import com.belrenix.redenvelope.R;

public class RadioButtonUtil {

    /**
     * Radio按钮被选择的状态
     * @param resources
     * @param b
     * @param rb1
     * @param rb2
     */
    public static void choiceState(Resources resources,boolean b,RadioButton rb1,RadioButton rb2) {
        if (b) {
            rb1.setTextColor(resources.getColor(android.R.color.white));
            rb2.setTextColor(resources.getColor(R.color.button_line_blue));
        }
        else {
            rb1.setTextColor(resources.getColor(R.color.button_line_blue));
            rb2.setTextColor(resources.getColor(android.R.color.white));
        }
    }
}
