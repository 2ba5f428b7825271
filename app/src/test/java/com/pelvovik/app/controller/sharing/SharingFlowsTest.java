/*
 * Runs one sharing flow end to end against CloudStandIn. The owner signs up and invites an e-mail
 * address from the add-user screen, then sees it in the invited list. After that address signs up
 * and the sharing fragment refreshes, it appears in the current list instead. The cloud is a class
 * rule, so one CloudStandIn serves the whole class, while InPlaceSchedulers is set up again for
 * each test. Every list check first idles the main looper and lays out the RecyclerView by hand,
 * because rows exist only after a layout pass.
 */
package com.pelvovik.app.controller.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.networking.oauth.OAuthCredential;
import com.pelvovik.app.util.extension.ContextExtsKt;

import org.junit.Rule;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The owner's sharing jobs against the cloud stand-in, with the app's schedulers run in place.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingFlowsTest {

    @ClassRule
    public static final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    @Test
    public void anInvitedPersonIsListedAndAfterSigningUpRefreshesIntoTheAccesses() {
        PelvovikApplication app = (PelvovikApplication) RuntimeEnvironment.getApplication();
        Session session = Accounts.signUp("olga@example.com", "Olga", "Berg");
        // The subscription id is the "id" of the first device in the first list that getDevices
        // emits for the new owner, and both activities read it from the same intent extra.
        String subscriptionId = new DeviceManager(app, session.getOAuthManager()).getDevices()
                .toBlocking().first().get(0).getAsJsonObject().get("id").getAsString();
        Intent intent = new Intent().putExtra(SharingActivity.EXTRA_SUBSCRIPTION_ID, subscriptionId);

        // Without the contacts permission the screen takes an e-mail address and the menu invites it.
        SharingAddUserActivity addUser = Robolectric.buildActivity(SharingAddUserActivity.class, intent).setup().get();
        View form = addUser.getSupportFragmentManager().findFragmentByTag("SharingAddUserFragment").getView();
        ((EditText) form.findViewById(R.id.et_search)).setText(" pat@example.com ");
        shadowOf(addUser).clickMenuItem(R.id.action_sharing_invite_user);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the click posted to the main looper, and after it the add-user
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addUser.isFinishing());

        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView invited = sharing.findViewById(R.id.rv_sharing_invited);
        // measure(0, 0) passes an unspecified spec of size 0, and layout then gives a 1080 by 1920
        // frame; the adapter binds rows only then, so getChildAt(0) is not null.
        invited.measure(0, 0);
        invited.layout(0, 0, 1080, 1920);
        assertEquals(1, invited.getAdapter().getItemCount());
        assertEquals("pat@example.com", ((TextView) invited.getChildAt(0).findViewById(R.id.username)).getText().toString());
        // The owner's own access is not listed, so no one else shares the doorbell yet.
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.no_sharing_msg).getVisibility());

        // Pat opens an account, which turns the invitation into an access; the owner's session
        // then pulls to refresh.
        String key = session.getOAuthManager().accessToken;
        // The credential stored under the owner's access token is read before the second sign-up
        // through the same application and written back after it, so the refresh below runs with
        // the owner's credential whatever that sign-up stored.
        OAuthCredential owner = ContextExtsKt.getSessionPrefs(app).getCredential(key);
        new UserManager(app, session).signUp("pat@example.com", "Passw0rd!", "Pat", "Lee", null)
                .toBlocking().lastOrDefault(null);
        ContextExtsKt.getSessionPrefs(app).setCredential(key, owner);
        ((SharingFragment) sharing.getSupportFragmentManager()
                .findFragmentByTag(sharing.getString(R.string.pelvovik_sharing))).refresh();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView current = sharing.findViewById(R.id.rv_sharing_current);
        current.measure(0, 0);
        current.layout(0, 0, 1080, 1920);
        assertEquals("Pat Lee", ((TextView) current.getChildAt(0).findViewById(R.id.username)).getText().toString());
        // The invitation has become an access, so the invited list is empty and its empty-list
        // message shows.
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.no_invited_msg).getVisibility());
    }
}
