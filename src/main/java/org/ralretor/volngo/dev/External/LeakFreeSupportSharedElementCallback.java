package org.ralretor.volngo.dev.External;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import androidx.core.app.SharedElementCallback;

/**
 * Shared-element callback for the screens that take part in scene transitions. The snapshot
 * views that the transition keeps after the screen is gone are made with the application
 * context instead of the activity, so they don't hold on to the activity.
 */
public class LeakFreeSupportSharedElementCallback extends SharedElementCallback {

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        return super.onCreateSnapshotView(context.getApplicationContext(), snapshot);
    }
}
