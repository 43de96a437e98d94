/*
 * Click handler that makes a button on the process-completed screen behave like the system Back
 * key by calling the activity's onBackPressed.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.ProcessCompletedActivity;

public final class ProcessCompletedBackListener implements View.OnClickListener {
    public final ProcessCompletedActivity activity;

    public ProcessCompletedBackListener(ProcessCompletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
