/*
 * Launches ActSetting under Robolectric and prints one line per child of the layout that holds the
 * time button: class name, spinner selection or view text, on/off for switches, and a disabled
 * mark. It asserts nothing.
 */
package me.valvabex.djp.n2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts ActSetting as a phone would and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        ActSetting activity = Robolectric.buildActivity(ActSetting.class).setup().get();
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.btn_time_act_setting).getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            // Any child that is not a Spinner is cast to TextView, so another view type there
            // would throw ClassCastException.
            Object text = view instanceof Spinner ? ((Spinner) view).getSelectedItem() : ((TextView) view).getText();
            System.out.println(view.getClass().getSimpleName() + " [" + text + "]"
                    + (view instanceof Switch ? (((Switch) view).isChecked() ? " on" : " off") : "")
                    + (view.isEnabled() ? "" : " disabled"));
        }
    }
}
