/*
 * Lets the user choose or type an email address and invite it to share the subscription whose id
 * comes from the fragment arguments. When READ_CONTACTS is granted, each edit of the search field
 * restarts a contacts loader; onLoadFinished groups the email rows by lookup key into Contact
 * parents with EmailAddress children and shows them in an expandable list, and tapping a child
 * copies its address into the field. Without that permission only a plain email field is shown.
 * The invite menu item, and with permission also Done or Enter, go through inviteUser, which
 * validates, confirms, calls SharingManager off the main thread, then broadcasts the resulting
 * Invitation and closes the activity.
 */
package com.pelvovik.app.controller.sharing;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.controller.sharing.model.Contact;
import com.pelvovik.app.controller.sharing.model.EmailAddress;
import com.pelvovik.app.model.extensions.StringExtensionsKt;
import com.pelvovik.app.model.sharing.Invitation;
import com.pelvovik.app.model.sharing.Invitee;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.util.PrivilegeType;
import com.pelvovik.app.util.graphics.CircularMask.CircularMask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.parceler.Parcels;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the raw LoaderCallbacks type, so the loader result arrives as Object and is cast to
 * Cursor in onLoadFinished.
 */
public class SharingAddUserFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    // Bound views
    @BindView(R.id.layout_contacts_results)
    ViewGroup mLayoutContactsResultsView;

    @BindView(R.id.rv_contacts_results)
    RecyclerView mUsersRecyclerView;

    /**
     * Shown in place of the contacts results when READ_CONTACTS is not granted at view creation.
     */
    @BindView(R.id.layout_email_hint)
    ViewGroup mLayoutEmailOnlyView;

    /**
     * Serves both as the contacts search box and as the source of the address that inviteUser
     * receives.
     */
    @BindView(R.id.et_search)
    EditText mUserIdentifierEditText;

    @BindView(R.id.tv_contacts_empty)
    TextView mEmptyContactsTextView;

    /**
     * Made visible when an invite request starts and hidden again by either of its callbacks.
     */
    @BindView(R.id.pb_progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.sharing_add_user_toolbar)
    Toolbar mToolbar;

    // ---------------------------------------------------------------------------------------------

    private ContactsAdapter contactsAdapter;

    /**
     * Installs an empty adapter so the list has one before the first load finishes, and makes the
     * toolbar the activity's action bar with an up arrow; the casts require the host to be an
     * AppCompatActivity.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.activity_sharing_add_user, container, false);

        // Bind view components
        ButterKnife.bind(this, rootView);

        // Initialize the adapter for the contacts list
        mUsersRecyclerView.setAdapter(new ContactsAdapter(getActivity(), null, new ArrayList<>()));

        // Enable the options menu
        setHasOptionsMenu(true);

        // Configure the toolbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().show();

        // Only show contacts list if permission has been granted
        if (hasContactsPermission()) {
            // The permission is checked here only once, so the chosen layout stays until the view
            // is recreated, even if the permission changes meanwhile.
            mLayoutEmailOnlyView.setVisibility(View.GONE);
            mLayoutContactsResultsView.setVisibility(View.VISIBLE);
            mUserIdentifierEditText.setHint(R.string.prompt_email_or_name);

            mUserIdentifierEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Checked again on each edit so that a permission withdrawn after the view was
                    // built stops further queries; an empty field passes null args, which makes
                    // onCreateLoader match every row.
                    if (hasContactsPermission()) {
                        Bundle args = null;
                        if (!editable.toString().isEmpty()) {
                            args = new Bundle();
                            args.putString(LOADER_QUERY, editable.toString());
                        }
                        // Restarting loader 0, the same id that initLoader uses, discards the
                        // previous query so the list follows each keystroke; typing "ann" becomes
                        // the selection argument "%ann%".
                        getLoaderManager().restartLoader(0, args, SharingAddUserFragment.this);
                    }
                }
            });

            mUserIdentifierEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView inputView, final int actionId, final KeyEvent keyEvent) {
                    boolean handled = false;
                    // Accepts either the IME Done action or a hardware Enter key; keyEvent is null
                    // when the event comes from an IME action, hence the null check, and returning
                    // true consumes the event.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    {
                        final String inputText = inputView.getText().toString();
                        // process input
                        SharingAddUserFragment.this.inviteUser(inputText);
                        handled = true;
                    }
                    return handled;
                }
            });

            mUsersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        } else {
            mLayoutContactsResultsView.setVisibility(View.GONE);
            mLayoutEmailOnlyView.setVisibility(View.VISIBLE);
            // In email-only mode the keyboard switches to its email variant, since there are no
            // contacts to search by name.
            mUserIdentifierEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mUserIdentifierEditText.setHint(R.string.prompt_email);
        }

        return rootView;
    }

    // Whether the user has granted access to the contacts
    private boolean hasContactsPermission() {
        // ContextCompat makes the check work on API levels before runtime permissions too, where a
        // granted manifest permission reports PERMISSION_GRANTED.
        return (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Bundle key that carries the search text from the TextWatcher to onCreateLoader.
     */
    private static final String LOADER_QUERY = "LoaderQuery";

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If permission to access contacts granted, initialize content loader
        if (hasContactsPermission()) {
            // Starts loader 0 with no query, so the list first shows every contact email; if
            // loader 0 already exists, for example after rotation, initLoader reconnects to it and
            // does not query again.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sharing_add_user, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_sharing_invite_user:
                // The menu item reads the field directly, so it works in both contacts mode and
                // email-only mode.
                final String inputText = mUserIdentifierEditText.getText().toString();
                // process input
                inviteUser(inputText);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Default - return all email addresses of the contacts list (and use 'LIKE' and '%' when searching)
        String queryFilter = "%";

        // Wraps the query in % so it matches anywhere in the name or the address, and binds the
        // same filter to both ? placeholders; any % or _ the user types also acts as a LIKE
        // wildcard.
        if ((args != null) && args.containsKey(LOADER_QUERY)) {
            queryFilter = "%" + args.getString(LOADER_QUERY) + "%";
        }

        // data1 is the column behind Email.DATA1, the address itself; the sort order is null, so
        // rows arrive in provider order and onLoadFinished sorts them afterwards.
        return new CursorLoader(getContext(),
                EmailPropertyValues.contentUri,
                EmailPropertyValues.projection,
                "display_name LIKE ? OR data1 LIKE ?",
                new String[]{queryFilter, queryFilter}, null);
    }

    /**
     * Holds the Email table URI and the columns that onLoadFinished reads back by name; dropping a
     * column from projection makes getColumnIndex return -1 there.
     */
    static class EmailPropertyValues {

        static final Uri contentUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        /**
         * Phone.DISPLAY_NAME names the same display_name column that the selection filters on and
         * that the load handler reads back.
         */
        static final String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA1
        };
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // contactsAdapter stays null until the first non-empty load, so a reset before then does
        // nothing; afterwards every current row is announced as removed.
        if (contactsAdapter != null) {
            int nodesRemoved = contactsAdapter.getItemCount();
            contactsAdapter.notifyItemRangeRemoved(0, nodesRemoved); // Remove all
        }
    }

    /**
     * Tracks pending invite requests; inviteUser creates it when it is null, and onPause
     * unsubscribes and drops it so results arriving after a pause are not delivered.
     */
    private CompositeSubscription subscriptions;
    /**
     * Id passed to SharingManager.inviteContact with every invitee, read from the arguments that
     * newInstance stores.
     */
    private String subscriptionId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The injection that follows fills sharingManager before any invite can run; reading the
        // id requires the fragment to have arguments, as newInstance provides.
        super.onCreate(savedInstanceState);
        ((PelvovikApplication) getActivity().getApplication()).applicationComponent.inject(this);
        subscriptionId = getArguments().getString(SUBSCRIPTION_ID_KEY);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (subscriptions != null) {
            // Unsubscribing cancels a pending invite, so leaving the screen mid-request drops its
            // success or failure callback.
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    private static final String SUBSCRIPTION_ID_KEY = "subscription_id";

    // Bundle data for fragment
    public static SharingAddUserFragment newInstance(String subscriptionId)
    {
        // The id travels in the arguments Bundle because arguments are restored when the fragment
        // is recreated, which constructor parameters are not.
        SharingAddUserFragment fragment = new SharingAddUserFragment();

        Bundle args = new Bundle();
        args.putString(SUBSCRIPTION_ID_KEY, subscriptionId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Trims the input before both the check and the invite, so surrounding spaces are ignored,
     * then shows one of two dialogs: an error when the text is not an email address, or a
     * confirmation whose OK sends the invite.
     */
    protected final void inviteUser(String userIdentifierString) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final String inputText = userIdentifierString.trim();

        // Invite contact if valid input - email address - prompt user to confirm addition
        if (!StringExtensionsKt.isAnEmailAddress(inputText)) {
            alertDialogBuilder.setMessage(R.string.invalid_email_or_name);
            // Not cancelable, so only OK closes it; OK puts focus back in the field with the
            // cursor at the end so the entry can be corrected.
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            // Set focus to search view
                            mUserIdentifierEditText.requestFocus();
                            // Force move to end of string
                            mUserIdentifierEditText.setSelection(mUserIdentifierEditText.getText().length());
                        }
                    });

            alertDialogBuilder.show();
        } else {
            // The confirmation message is built by inserting the trimmed address into the format
            // string.
            alertDialogBuilder.setMessage(String.format(getString(R.string.adding_user_prompt_format), inputText));

            // setCancelable returns the same builder, so cancelableBuilder and alertDialogBuilder
            // are one object, and the show call below displays both buttons.
            AlertDialog.Builder cancelableBuilder = alertDialogBuilder.setCancelable(true);
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    mUserIdentifierEditText.requestFocus();
                    mUserIdentifierEditText.setSelection(mUserIdentifierEditText.getText().length());
                }
            };
            cancelableBuilder.setNegativeButton(R.string.cancel, cancelListener);
            cancelableBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            // Every invitee created here gets the READ privilege scope; this
                            // screen offers no other access level.
                            final Invitee invitee = new Invitee();
                            invitee.setEmailAddress(inputText);
                            invitee.setAcl(PrivilegeType.READ.scope);

                            mProgressBar.setVisibility(View.VISIBLE);

                            // The set is created again here after onPause has cleared it, so
                            // invites made after a resume are still tracked.
                            if (subscriptions == null) subscriptions = new CompositeSubscription();
                            // The request runs and is unsubscribed on the io scheduler, while both
                            // callbacks run on the main thread because they change views.
                            subscriptions.add(
                                    sharingManager.inviteContact(invitee, subscriptionId)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Invitation>() {
                                        @Override
                                        public void call(Invitation invitation) {
                                            mProgressBar.setVisibility(View.GONE);
                                            Intent intent = new Intent();
                                            // On success the Invitation is wrapped with Parceler
                                            // and broadcast only to receivers in this app's
                                            // package, then the host activity is closed.
                                            intent.setAction("pelvovik.intent.action.INVITATION");
                                            intent.setPackage(getActivity().getPackageName());
                                            intent.putExtra("invitation", Parcels.wrap(invitation));
                                            getActivity().sendBroadcast(intent);
                                            getActivity().finish();
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            mProgressBar.setVisibility(View.GONE);
                                            // On failure the screen stays open with the typed text
                                            // kept, and a short Snackbar names the address that
                                            // failed.
                                            Snackbar.make(getView(), String.format(getString(R.string.invite_contact_unsuccessful_format), invitee.getEmailAddress()), Snackbar.LENGTH_SHORT).show();
                                        }
                                    }));
                        }
                    });

            alertDialogBuilder.show();
        }

    }

    /**
     * Shows each Contact as a parent row with its first address and photo, and its EmailAddress
     * children as expandable rows; because it uses raw types, the bind methods cast each item.
     */
    static class ContactsAdapter extends ExpandableRecyclerAdapter {

        private LayoutInflater inflater;
        /**
         * Used on every parent bind to open the contact's photo stream.
         */
        private ContentResolver contentResolver;
        /**
         * Null in the empty adapter built in onCreateView, which has no child rows that could be
         * clicked.
         */
        OnChildClickListener listener;

        public interface OnChildClickListener
        {
            void onChildClick(String userId);
        }

        public ContactsAdapter(final Context context, OnChildClickListener listener, final List<ParentListItem> parents) {
            super(parents);
            inflater = LayoutInflater.from(context);
            contentResolver = context.getContentResolver();
            this.listener = listener;
        }

        @Override
        public ParentViewHolder onCreateParentViewHolder(final ViewGroup viewGroup) {
            View contactView = inflater.inflate(R.layout.list_item_contact, viewGroup, false);
            ContactViewHolder contactViewHolder = new ContactViewHolder(contactView);
            return contactViewHolder;
        }

        @Override
        public ChildViewHolder onCreateChildViewHolder(final ViewGroup viewGroup) {
            final View subView = inflater.inflate(R.layout.list_item_address, viewGroup, false);
            final ContactSubViewHolder subViewHolder = new ContactSubViewHolder(subView);

            subView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Reads the address from the row's text view when the click happens, so a
                    // recycled holder reports whatever it is bound to at that moment.
                    listener.onChildClick(subViewHolder.mTextView.getText().toString());
                }
            });

            return subViewHolder;
        }

        @Override
        public void onBindParentViewHolder(final ParentViewHolder parentViewHolder, final int position, final ParentListItem o) {
            ContactViewHolder contact = (ContactViewHolder) parentViewHolder;
            Contact indexedContact = (Contact) o;

            // sortName holds the DISPLAY_NAME column while displayName holds the lookup key (see
            // onLoadFinished); the subtitle shows the first child, which exists because each
            // Contact is created with one address.
            contact.mFullNameTextView.setText(indexedContact.sortName);

            // Show the first email address of the contact
            contact.mEmailAddressTextView.setText(indexedContact.children.get(0).toString());

            // Check for existing thumbnail - configure if present
            Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
            // Builds the contact URI from contactId; openContactPhotoInputStream returns null when
            // the contact has no photo, decodeStream then gives null, and the default icon is
            // used.
            Uri thumbUri = ContentUris.withAppendedId(contactUri, indexedContact.contactId);
            InputStream photoStream = ContactsContract.Contacts
                    .openContactPhotoInputStream(contentResolver, thumbUri);
            Bitmap thumbnailBitmap = BitmapFactory.decodeStream(photoStream);
            // The stream is closed only after decoding, and a failure to close is ignored because
            // the bitmap is already built.
            if (photoStream != null) {
                try {
                    photoStream.close();
                } catch (IOException e) {
                    // Nothing to do; the bitmap is already decoded
                }
            }
            if (thumbnailBitmap != null) {
                contact.mContactIconImageView.setImageBitmap(CircularMask.apply(thumbnailBitmap));
            } else {

                // Context.getDrawable exists only from Lollipop on, so older versions decode the
                // resource into a bitmap.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    contact.mContactIconImageView.setImageDrawable(inflater.getContext().getDrawable(R.drawable.ic_contact_default_icon));
                } else {
                    contact.mContactIconImageView.setImageBitmap(BitmapFactory.decodeResource(inflater.getContext().getResources(), R.drawable.ic_contact_default_icon));
                }
            }
        }

        @Override
        public void onBindChildViewHolder(final ChildViewHolder childViewHolder, final int position, final Object o) {

            ContactSubViewHolder contactSubViewHolder = (ContactSubViewHolder) childViewHolder;

            contactSubViewHolder.mTextView.setText(o.toString());
        }
    }

    /**
     * Rebuilds the whole list on each load: rows that share a lookup key merge into one Contact,
     * so a contact with addresses a and b gives one parent with two children, keeping the id and
     * name of its first row. Rows that fail the email check are dropped, and a contact none of
     * whose rows pass never appears.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        String lookupKey = "";
        String emailAddress = "";

        Map<String, Contact> baseIndex = new HashMap<>();

        // Group the email addresses by contact lookup key
        while (cursor.moveToNext()) {
            lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY));
            emailAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

                // Skip entries that are not valid email addresses
                if (!StringExtensionsKt.isAnEmailAddress(emailAddress)) continue;

                if (baseIndex.containsKey(lookupKey)) {
                    baseIndex.get(lookupKey).children.add(new EmailAddress(emailAddress));

                } else {
                    Contact contact = new Contact();
                    contact.contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    // displayName receives the lookup key, not a name; the readable name goes into
                    // sortName.
                    contact.displayName = lookupKey;
                    contact.sortName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    contact.children = new ArrayList<>();
                    contact.children.add(new EmailAddress(emailAddress));

                    baseIndex.put(lookupKey, contact);

                }

            }

        // An empty map, meaning no rows or no valid addresses, hides the list and shows the empty
        // message; any previous adapter stays attached but out of sight.
        if (baseIndex.values().isEmpty()) {
            mEmptyContactsTextView.setVisibility(View.VISIBLE);
            mUsersRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            ArrayList contactList = new ArrayList<>(baseIndex.values());

            // Sorting requires Contact to be Comparable, and Contact's compareTo defines the
            // order.
            Collections.sort(contactList);

            mEmptyContactsTextView.setVisibility(View.INVISIBLE);
            mUsersRecyclerView.setVisibility(View.VISIBLE);

            // A new adapter replaces the old one on every load; clicking a child copies its
            // address into the field with the cursor at the end, ready for the invite action.
            contactsAdapter = new ContactsAdapter(getContext(), new ContactsAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(String userId) {
                    mUserIdentifierEditText.setText(userId);
                    mUserIdentifierEditText.setSelection(userId.length());
                }
            }, new ArrayList<>(contactList));

            mUsersRecyclerView.setAdapter(contactsAdapter);
        }

    }

    /**
     * Package-private so the members injector in this package can assign it during the inject call
     * in onCreate.
     */
    @Inject
    SharingManager sharingManager;
}
