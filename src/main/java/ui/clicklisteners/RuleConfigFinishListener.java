/*
 * Click handler that ends the held RuleConfigurationActivity by calling finish directly, so its
 * onBackPressed handling is skipped.
 */
package ui.clicklisteners;

import android.view.View;

import com.dalvonex.appmovil.activities.RuleConfigurationActivity;

public final class RuleConfigFinishListener implements View.OnClickListener {

    public final RuleConfigurationActivity activity;

    public RuleConfigFinishListener(RuleConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
