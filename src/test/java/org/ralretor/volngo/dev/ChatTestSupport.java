package org.ralretor.volngo.dev;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quickblox.auth.session.QBSessionManager;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Before;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Fragments.ScMessageFragment;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Base of the chat tests: a seeded user's Messages tab, with WorkManager running and the chat forgotten after. */
public abstract class ChatTestSupport extends AppTestSupport {
    protected static final String FOOD_DRIVE = "650000000000000000000001";

    protected ActivityController<ScMainActivity> main;

    /** The chat connection and the chats the app keeps would outlive the test otherwise. */
    @Before
    @After
    public void forgetTheChat() {
        ScMessagingUtils.getInstance().destroy();
        QBSessionManager.getInstance().setActiveSession(null);
        Paper.book("SC_MESSAGING").destroy();
    }

    @Before
    public void startTheWorkManager() throws Exception {
        startWorkManager();
    }

    /** Logs in from the launcher as the login screen does, then opens the Messages tab. */
    protected ScMessageFragment openMessagesAs(String email, String password) {
        main = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScUserUtils.emailLogin(main.get(), new ScUsersRequestModel(email, password, null));
        await(ScConstants::isLoggedIn);
        await(() -> true);
        main.get().selectTab(R.id.action_message);
        await(() -> messageFragment() != null && ScMessagingUtils.getInstance().isQuickbloxLoggedIn()
                && messageFragment().getView().findViewById(R.id.sc_progress).getVisibility() == View.GONE);
        return messageFragment();
    }

    protected ScMessageFragment messageFragment() {
        Fragment fragment = main.get().getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.action_message));
        return (ScMessageFragment) fragment;
    }

    protected static RecyclerView list(ScMessageFragment fragment) {
        return fragment.getView().findViewById(R.id.fragment_sc_message_rv);
    }
}
