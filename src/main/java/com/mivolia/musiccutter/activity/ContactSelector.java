/*
 * Lets the user pick a contact and sets the ringtone URI from the launching intent as that
 * contact's custom ringtone. Callers launch it with start, which puts the URI in the intent data
 * that onCreate reads back. The list is built only in onLoaded, the adapter callback, which
 * attaches the RecyclerView, index header and letter side bar, or shows an empty message instead.
 * Expanding the search item shows phone numbers and filters as the user types, and collapsing it
 * resets the filter. A tap looks up the contact by number and writes the ringtone, and the screen
 * closes only when that succeeds.
 */
package com.mivolia.musiccutter.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.model.Contact;
import com.mivolia.musiccutter.widget.ContactAdapter;
import com.mivolia.musiccutter.widget.IndexLayoutManager;

public class ContactSelector extends BaseActivity
        implements SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener,
        WaveSideBar.OnSelectIndexItemListener, ContactAdapter.DataLoadedListener, ContactAdapter.OnItemClickListener
{
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.empty_content)
    TextView mEmptyContent;
    @BindView(R.id.recycler_view)
    RecyclerView mContactList;
    @BindView(R.id.index_layout_manager)
    IndexLayoutManager mIndexLayoutManager;
    @BindView(R.id.wave_side_bar)
    WaveSideBar mWaveSideBar;

    private ContactAdapter contactAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SearchView searchView;

    /**
     * Taken from the intent data. If the intent had none, this is null, and onItemClick then ends
     * in the caught exception and the failure toast.
     */
    private Uri ringtoneUri;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selector);
        applyStatusBarColor();
        ringtoneUri = getIntent().getData();

        // Setup toolbar
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the adapter is created here. The views are wired in onLoaded, which this activity
        // implements as the adapter's DataLoadedListener.
        contactAdapter = new ContactAdapter(this, this);
    }

    @Override
    public void onLoaded()
    {
        contactAdapter.setOnItemClickListener(this);
        // linearLayoutManager is created only in onLoaded, where the side bar listener is also
        // attached, so onSelectIndexItem cannot run before it exists.
        linearLayoutManager = new LinearLayoutManager(this);

        mContactList.setAdapter(contactAdapter);
        mContactList.setLayoutManager(linearLayoutManager);
        mContactList.setHasFixedSize(true);

        mIndexLayoutManager.setRecyclerView(mContactList);
        mIndexLayoutManager.showTitle();

        mWaveSideBar.setOnSelectIndexItemListener(this);

        // With no contacts, the list, header and side bar are hidden and only the empty message
        // shows; otherwise the reverse.
        if (contactAdapter.isEmpty())
        {
            mContactList.setVisibility(View.GONE);
            mIndexLayoutManager.setVisibility(View.GONE);
            mWaveSideBar.setVisibility(View.GONE);
            mEmptyContent.setVisibility(View.VISIBLE);
        }
        else
        {
            mContactList.setVisibility(View.VISIBLE);
            mIndexLayoutManager.setVisibility(View.VISIBLE);
            mWaveSideBar.setVisibility(View.VISIBLE);
            mEmptyContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectIndexItem(String letter)
    {
        // Scrolls so the first contact of the chosen letter sits at the very top (offset 0 px);
        // the adapter's section lookup supplies the position.
        linearLayoutManager.scrollToPositionWithOffset(
                contactAdapter.getPositionForSection(letter), 0);
    }


    @Override
    public void onItemClick(View v, Contact contact)
    {
        // Find contact by phone number
        Uri phoneLookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contact.getNumber());
        // PhoneLookup matches by number. The first row gives the contact _ID (column 0) and
        // LOOKUP_KEY (column 1), which getLookupUri combines below. A null cursor ends the method
        // without any toast.
        Cursor cursor = getContentResolver().query(phoneLookupUri,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY },
                null, null, null);
        if (cursor == null) return;
        // When no row matches, the reads below throw. The catch takes the exception, assigned
        // stays false, and the failure toast shows.
        cursor.moveToFirst();

        // Assign selected ringtone
        boolean assigned = false;
        try
        {
            Uri contactUri = ContactsContract.Contacts.getLookupUri(
                    cursor.getLong(0), cursor.getString(1));
            if (contactUri == null) return;

            ContentValues contentValues = new ContentValues(1);
            contentValues.put(
                    ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
            // Success means at least one contact row changed; an update of zero rows counts as
            // failure.
            assigned = getContentResolver().update(contactUri, contentValues, null, null) > 0;
        }
        catch (Exception e) { e.printStackTrace(); }
        finally
        {
            // This runs on every path past the null-cursor check, including the null lookup URI
            // return and caught exceptions. Only an assigned ringtone closes the screen.
            cursor.close();
            Toast.makeText(this, getString(assigned ? R.string.msg_success_contact_ringtone
                    : R.string.msg_can_not_assign_ringtone) + " " + contact.getName(), Toast.LENGTH_SHORT).show();
            if (assigned) finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_bar, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();
        // Integer.MAX_VALUE lets the expanded search field fill the toolbar instead of stopping at
        // its default maximum width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_contact_hint));
        menuItem.setOnActionExpandListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item)
    {
        // The query listener exists only while the item is expanded and is removed on collapse.
        // The empty message stays hidden while searching, whatever the filter leaves.
        searchView.setOnQueryTextListener(this);
        contactAdapter.setShowPhoneNumber(true);
        contactAdapter.filter(null);
        mEmptyContent.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item)
    {
        searchView.setOnQueryTextListener(null);
        contactAdapter.setShowPhoneNumber(false);
        contactAdapter.resetFilter();
        // After resetFilter, the empty message follows the adapter's content again, by the same
        // rule as onLoaded.
        mEmptyContent.setVisibility(contactAdapter.isEmpty() ?
                View.VISIBLE : View.GONE);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) { return false; }

    @Override
    public boolean onQueryTextChange(String query)
    {
        contactAdapter.filter(query);
        // Returns to the top so the first match is visible after each keystroke.
        mContactList.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            // The toolbar up arrow, enabled in onCreate, just closes the screen.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /***************************************************************************
     * HELPER METHODS
     **************************************************************************/

    public static void start(Context context, Uri ringtoneUri)
    {
        // The ringtone URI travels as the intent data, which onCreate reads into ringtoneUri.
        context.startActivity(new Intent(context, ContactSelector.class).setData(ringtoneUri));
    }
}
