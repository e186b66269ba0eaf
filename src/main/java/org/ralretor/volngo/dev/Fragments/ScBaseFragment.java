/*
 * Base fragment with three jobs: it keeps an isRunning flag set between onCreate and onDestroy,
 * owns a CompositeDisposable that subclasses add Rx subscriptions to, and turns EventBus network
 * events into the onNetworkConnected and onNetworkDisconnected hooks. The event method fires only
 * for subclasses that register themselves with EventBus, as ScCheckinFragment does in onCreate.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Events.ScNetworkEvent;

public class ScBaseFragment extends Fragment {

    public boolean isRunning;
    public View rootView;

    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;

        // Once disposed, a CompositeDisposable immediately disposes anything added later, so
        // subscriptions must not be started after onDestroy.
        if(compositeDisposable != null && !compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(ScNetworkEvent event) {
        // Runs on the main thread, so the hooks can touch views, and any type string other than
        // the two below is ignored.
        switch (event.getType()) {
            case "NETWORK_CONNECTED":
                Log.d("SOURCE", "onNetworkEvent: RECEIVED NETWORK CONNECTED EVENT");
                onNetworkConnected();
                break;

            case "NETWORK_DISCONNECTED":
                Log.d("SOURCE", "onNetworkEvent: RECEIVED NETWORK DISCONNECTED EVENT");
                onNetworkDisconnected();
                break;
        }
    }

    protected void onNetworkConnected() {
        //To be handled by subclasses
    }

    protected void onNetworkDisconnected() {
        //To be handled by subclasses
    }
}
