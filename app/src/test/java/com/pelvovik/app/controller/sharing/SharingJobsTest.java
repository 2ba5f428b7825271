/*
 * Tests the owner's sharing screens against a fresh CloudStandIn for each test, since here the
 * cloud is an instance rule. Before each test the owner signs up, and the test keeps a
 * SharingManager and the first device's subscription id. invite and shareWithPat set up cloud
 * state directly, and openSharing starts SharingActivity and keeps its controller for later
 * lifecycle steps. The list helpers idle, measure and lay out a RecyclerView so its rows can be
 * read or clicked. Each test acts on the screen, then checks both the views and what
 * SharingManager returns from the cloud.
 */
package com.pelvovik.app.controller.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.sharing.Invitation;
import com.pelvovik.app.model.sharing.Invitee;
import com.pelvovik.app.model.sharing.SharingAccess;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.service.OAuthService;
import com.pelvovik.app.service.PelvovikServiceFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The owner's sharing screens by touch against the cloud stand-in: inviting a
 * contact, pulling the list to refresh after Add person, a person's privilege, removing an access,
 * resending and cancelling an invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private final PelvovikApplication app = (PelvovikApplication) RuntimeEnvironment.getApplication();
    private SharingManager sharingManager;
    private String subscriptionId;
    /**
     * Set by openSharing; tests use it to pause, stop, restart and resume the sharing screen
     * around the add-user screen.
     */
    private ActivityController<SharingActivity> controller;

    /** The phone's address book: Pat Lee with an e-mail address and a photo, answering any query's columns. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Map<String, Object> pat = new HashMap<>();
            pat.put(ContactsContract.Data._ID, 1);
            pat.put(ContactsContract.Data.CONTACT_ID, 7);
            pat.put(ContactsContract.Data.LOOKUP_KEY, "pat");
            pat.put(ContactsContract.Data.DISPLAY_NAME, "Pat Lee");
            pat.put(ContactsContract.CommonDataKinds.Email.ADDRESS, "pat@example.com");
            // The photo column holds raw bytes, as a blob column would.
            pat.put(ContactsContract.Contacts.Photo.PHOTO, "a photo".getBytes());
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            // Columns missing from the map get null from HashMap.get, so every projection gets
            // exactly one row, with values only where the column name is known.
            for (String column : projection) row.add(pat.get(column));
            return cursor;
        }

        /**
         * Returning true reports that the provider loaded; the write methods do nothing, since the
         * tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Runs before every test, so each test starts with a newly signed-up owner and its own
     * SharingManager and subscription id.
     */
    @Before
    public void signUpOwner() {
        Session session = Accounts.signUp("olga@example.com", "Olga", "Berg");
        sharingManager = new SharingManager(app, session.getOAuthManager());
        subscriptionId = new DeviceManager(app, session.getOAuthManager()).getDevices()
                .toBlocking().first().get(0).getAsJsonObject().get("id").getAsString();
    }

    private void invite(String email) {
        Invitee invitee = new Invitee();
        invitee.setEmailAddress(email);
        invitee.setAcl("device:read");
        // Blocking on the first emission makes the invitation exist on the cloud before the caller
        // goes on; its "device:read" ACL is what the privilege switch shows unchecked.
        sharingManager.inviteContact(invitee, subscriptionId).toBlocking().first();
    }

    /** Pat, invited, opens an account on another phone, which turns the invitation into an access. */
    private void shareWithPat() {
        invite("pat@example.com");
        Map<String, String> account = new HashMap<>();
        account.put("username", "pat@example.com");
        account.put("password", "Passw0rd!");
        account.put("firstName", "Pat");
        account.put("lastName", "Lee");
        // The account is created straight through the OAuthService API under its own install name
        // rather than through an app session, and the call blocks until the cloud answers.
        PelvovikServiceFactory.createApiService(app, OAuthService.class)
                .signUp("pats-install", PelvovikServiceFactory.Utils.getRequestBody(account)).toBlocking().first();
    }

    private SharingActivity openSharing() {
        controller = Robolectric.buildActivity(SharingActivity.class,
                new Intent(app, SharingActivity.class).putExtra(SharingActivity.EXTRA_SUBSCRIPTION_ID, subscriptionId)).setup();
        // Idling lets the screen's first load post its results before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The laid-out list, with its rows. */
    private static RecyclerView list(View screen, int id) {
        // Advancing the paused main looper by 500 ms runs tasks posted with delays up to that
        // long. The measure and layout that follow make the RecyclerView bind its rows, and
        // without them getChildAt returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static RecyclerView list(Activity screen, int id) {
        // Searching from the window's decor view finds ids inside the screen's fragments too.
        return list(screen.getWindow().getDecorView(), id);
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.username)).getText().toString();
    }

    @Test
    public void inviteAContactWhoseEmailIsInTheAddressBook() throws Exception {
        // Granting READ_CONTACTS and registering Contacts under ContactsContract.AUTHORITY let the
        // add-user screen read this address book.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SharingActivity sharing = openSharing();
        sharing.findViewById(R.id.sharing_add_person).performClick();
        ActivityController<SharingAddUserActivity> screen = Robolectric.buildActivity(SharingAddUserActivity.class,
                shadowOf(sharing).getNextStartedActivity()).setup();
        // The sharing screen is paused and stopped, as it would be while the add-user screen
        // covers it; restart and resume below bring it back.
        controller.pause().stop();
        // Turned sideways, the screen still holds one form.
        SharingAddUserActivity addUser = screen.recreate().get();
        // One fragment after recreate means the form is not added a second time when the activity
        // comes back from saved state.
        assertEquals(1, addUser.getSupportFragmentManager().getFragments().size());

        // The contact is listed; a tap shows its addresses and a tap on one puts it in the field.
        View form = addUser.getSupportFragmentManager().findFragmentByTag("SharingAddUserFragment").getView();
        RecyclerView contacts = form.findViewById(R.id.rv_contacts_results);
        // The loop idles the looper and sleeps in real time until the adapter has items, so
        // results from work outside the main looper can arrive; it stops waiting after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (contacts.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        contacts = list(form, R.id.rv_contacts_results);
        assertEquals("Pat Lee", ((TextView) contacts.getChildAt(0).findViewById(R.id.tv_display_name)).getText().toString());
        // Tapping the contact row expands it, and the list is laid out again so the address row at
        // index 1 exists before it is tapped.
        contacts.getChildAt(0).performClick();
        list(form, R.id.rv_contacts_results).getChildAt(1).performClick();
        EditText field = form.findViewById(R.id.et_search);
        assertEquals("pat@example.com", field.getText().toString());

        // Done on the keyboard, then OK, sends the invitation and closes the screen.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addUser.isFinishing());

        // Brought back to the front, the sharing screen lists the invitation, and the cloud check
        // confirms that it was sent with the "device:read" ACL.
        controller.restart().resume();
        RecyclerView invited = list(sharing, R.id.rv_sharing_invited);
        assertEquals(1, invited.getAdapter().getItemCount());
        assertEquals("pat@example.com", name(invited, 0));
        assertEquals("device:read", sharingManager.getInvitations(subscriptionId).toBlocking().first().get(0).getAcl());
    }

    @Test
    public void pullToRefreshStillWorksAfterAddPerson() {
        SharingActivity sharing = openSharing();
        sharing.findViewById(R.id.sharing_add_person).performClick();
        // The person declines the contacts, looks at the add-user screen and comes back.
        sharing.onRequestPermissionsResult(SharingActivity.REQUEST_CONTACTS,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().stop();
        // Pressing back on the add-user screen closes it without inviting anyone.
        Robolectric.buildActivity(SharingAddUserActivity.class, shadowOf(sharing).getNextStartedActivity()).setup().get().onBackPressed();
        controller.restart().resume();

        // Meanwhile the owner invited Kim from another phone; a pull down shows her.
        invite("kim@example.com");
        SwipeRefreshLayout swipe = sharing.findViewById(R.id.swipeRefreshLayout);
        long down = SystemClock.uptimeMillis();
        // The gesture goes down at y 10, moves in 20-pixel steps from 30 to 610 (30 moves) and
        // lifts at 610, a 600-pixel pull, after which the layout reports refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 620, MotionEvent.ACTION_UP, 100, 610, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric does not draw, so the spinner's end-of-animation call, which starts the
        // refresh, is made here as a drawn frame would make it.
        View spinner = swipe.getChildAt(swipe.getChildAt(0).getId() == R.id.fragment_container ? 1 : 0);
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
        // The refresh finishes within the onAnimationEnd call, as this assertion checks, so the
        // invited list can be read straight away.
        assertFalse(swipe.isRefreshing());
        RecyclerView invited = list(sharing, R.id.rv_sharing_invited);
        assertEquals(1, invited.getAdapter().getItemCount());
        assertEquals("kim@example.com", name(invited, 0));
    }

    @Test
    public void aPersonsPrivilegeChangesByTheSwitch() {
        shareWithPat();
        SharingActivity sharing = openSharing();
        list(sharing, R.id.rv_sharing_current).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Switch privilege = sharing.findViewById(R.id.sharing_privilege_switch);
        // Unchecked matches the "device:read" ACL the invitation carried, and one click moves the
        // access to "device:basic".
        assertFalse(privilege.isChecked());
        privilege.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the invited person's access is checked; the owner's own access is skipped by the
        // first-name test.
        for (SharingAccess access : sharingManager.getSharingAccesses(subscriptionId).toBlocking().first()) {
            if (access.getUser().getFirstName().equals("Pat")) assertEquals("device:basic", access.getAcl());
        }

        // Opened again from the list, Pat's access shows the new privilege.
        sharing.findViewById(R.id.left_toolbar_image_button).performClick();
        list(sharing, R.id.rv_sharing_current).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reopened details read the updated access, so checked now matches "device:basic".
        assertTrue(((Switch) sharing.findViewById(R.id.sharing_privilege_switch)).isChecked());
    }

    @Test
    public void aRemovedAccessIsGoneFromTheListOnReturn() {
        shareWithPat();
        SharingActivity sharing = openSharing();
        RecyclerView current = list(sharing, R.id.rv_sharing_current);
        assertEquals("Pat Lee", name(current, 0));
        current.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sharing.findViewById(R.id.remove_sharing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One access is left on the cloud: the owner's own, which the list does not show.
        assertEquals(1, sharingManager.getSharingAccesses(subscriptionId).toBlocking().first().size());

        sharing.findViewById(R.id.left_toolbar_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no other access left, the current list is hidden and the empty message shows
        // instead.
        assertEquals(View.GONE, sharing.findViewById(R.id.rv_sharing_current).getVisibility());
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.no_sharing_msg).getVisibility());
    }

    @Test
    public void anInvitationIsResentThenCancelledAndLeavesTheList() {
        invite("kim@example.com");
        // The token id is read before resending, so a changed token can be told apart.
        String firstToken = sharingManager.getInvitations(subscriptionId).toBlocking().first().get(0).getTokenId();
        SharingActivity sharing = openSharing();
        list(sharing, R.id.rv_sharing_invited).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Resend sends the invitation again, with a new token.
        sharing.findViewById(R.id.resend_invitation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Invitation resent = sharingManager.getInvitations(subscriptionId).toBlocking().first().get(0);
        assertNotEquals(firstToken, resent.getTokenId());

        // Cancel withdraws it and goes back to the list, which no longer has it.
        sharing.findViewById(R.id.cancel_invitation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After cancelling, the cloud has no invitations for the subscription, and the invited
        // list gives way to its empty message.
        assertTrue(sharingManager.getInvitations(subscriptionId).toBlocking().first().isEmpty());
        assertEquals(View.GONE, sharing.findViewById(R.id.rv_sharing_invited).getVisibility());
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.no_invited_msg).getVisibility());
    }
}
