/*
 * Click handler that closes the held RuleConfigurationActivity by calling finish directly, so its
 * onBackPressed handling is skipped.
 */
package ui.clicklisteners;

import android.view.View;

import com.dalvonex.appmovil.activities.RuleConfigurationActivity;

public final class RuleConfigCloseListener implements View.OnClickListener {

    public final RuleConfigurationActivity activity;

    public RuleConfigCloseListener(RuleConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
