/*
 * Click handler on the process-completed screen that continues to whichever activity class the
 * screen holds in targetActivity, so the destination is decided by the activity, not here.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.ProcessCompletedActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class ProcessCompletedClickListener implements View.OnClickListener {
    public final ProcessCompletedActivity activity;

    public ProcessCompletedClickListener(ProcessCompletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The field is read at click time, so a value assigned after construction is used.
        NavigationHandler.startActivityAnimated(activity, activity.targetActivity, true);
    }
}
