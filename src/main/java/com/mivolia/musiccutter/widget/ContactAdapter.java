/*
 * Lists phone contacts for picking, one row per phone number, with search, letter section headers
 * and letter avatars. The constructor starts a ContactLoader AsyncTask, which reads names and
 * numbers off the main thread into allContacts. It then, on the main thread, copies them into the
 * SortedList that backs the RecyclerView and tells the DataLoadedListener. The SortedList keeps
 * rows ordered by name ignoring case and turns its changes into RecyclerView notifications. filter
 * and resetFilter rebuild the shown list from allContacts, each followed by buildSectionIndex so
 * headers match positions.
 */
package com.mivolia.musiccutter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.akashandroid90.imageletter.MaterialLetterIcon;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.model.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.SongViewHolder> {
    /**
     * Seventeen fallback avatar colors, picked by contact id modulo the array length: id 40 gives
     * 40 % 17 = 6, the seventh color.
     */
    private static final int[] avatarColors = new int[]{
            0xffe57373,
            0xfff06292,
            0xffba68c8,
            0xff9575cd,
            0xff7986cb,
            0xff64b5f6,
            0xff4fc3f7,
            0xff4dd0e1,
            0xff4db6ac,
            0xff81c784,
            0xffaed581,
            0xffff8a65,
            0xffd4e157,
            0xffffd54f,
            0xffffb74d,
            0xffa1887f,
            0xff90a4ae
    };
    /**
     * Every loaded contact, filled by ContactLoader; the shown list is rebuilt from it.
     */
    private ArrayList<Contact> allContacts;
    /**
     * The rows as shown, kept in order by the callback below.
     */
    private SortedList<Contact> contacts;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Maps each uppercased initial to the first shown position with that initial.
     */
    private LinkedHashMap<String, Integer> sectionIndex;
    private Context context;
    /**
     * The current filter text, used to highlight matches; null after resetFilter.
     */
    private String searchQuery;
    private int largePadding;
    private int smallPadding;
    /**
     * When false, numbers are hidden and each bound row plays the unmarked animation.
     */
    private boolean showPhoneNumber;

    public ContactAdapter(Context context, DataLoadedListener listener) {
        contacts = new SortedList<>(Contact.class, new SortedList.Callback<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                return compareByName(o1, o2);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Contact oldItem, Contact newItem) {
                return contentsEqual(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(Contact item1, Contact item2) {
                return itemsEqual(item1, item2);
            }

            public boolean contentsEqual(Contact o1, Contact o2) {
                return o1.equals(o2);
            }

            public boolean itemsEqual(Contact o1, Contact o2) {
                // Each number of a contact is its own row.
                return o1.getId() == o2.getId() && o1.getNumber().equals(o2.getNumber());
            }

            // Case is ignored: "alex" sorts before "Anna", and "bob" and "Bob" compare equal.
            public int compareByName(Contact o1, Contact o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
        allContacts = new ArrayList<>();
        sectionIndex = new LinkedHashMap<>();
        this.context = context;
        this.largePadding = context.getResources().getDimensionPixelSize(R.dimen.margin_16);
        this.smallPadding = context.getResources().getDimensionPixelSize(R.dimen.margin_8);
        // Loading starts at construction, so the list stays empty until onPostExecute fills it.
        new ContactLoader(listener).execute();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        final Contact contact = getContact(position);
        // The first row gets large top padding and the last row large bottom padding. A single row
        // takes the first branch, so its bottom padding is small.
        if (position == 0) {
            holder.contactContainer.setPadding(largePadding, largePadding, largePadding, smallPadding);
        } else if (position == getItemCount() - 1) {
            holder.contactContainer.setPadding(largePadding, smallPadding, largePadding, largePadding);
        } else {
            holder.contactContainer.setPadding(largePadding, smallPadding, largePadding, smallPadding);
        }
        String header = sectionFor(contact);
        holder.sectionTitle.setText(header);
        // A header is shown only on the row recorded in sectionIndex as the first with that
        // letter. sectionIndex is built from the list as shown.
        holder.sectionTitle.setVisibility(sectionIndex.get(header) != null
                && sectionIndex.get(header) == position ? View.VISIBLE : View.GONE);
        // Without a photo path the avatar shows the initial on a color chosen from the contact id.
        if (TextUtils.isEmpty(contact.getAvatarPath())) {
            holder.avatar.setText(header);
            holder.avatar.setShapeColor(avatarColors[(int) (contact.getId() % avatarColors.length)]);
        } else {
            Glide.with(context).load(contact.getAvatarPath()).centerCrop().into(holder.avatar);
        }
        holder.name.setText(highlightQuery(contact.getName()));
        // Listeners are set on every bind, so a reused view reports the contact now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(v, contact);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press counts as handled only when a listener exists and returns true.
                return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, contact);
            }
        });
        if (!showPhoneNumber) {
            holder.phoneNumber.setVisibility(View.GONE);
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.unmarked_item_animation));
        } else {
            holder.phoneNumber.setVisibility(View.VISIBLE);
            holder.phoneNumber.setText(highlightQuery(contact.getNumber()));
        }
    }

    @Override
    public void onViewDetachedFromWindow(SongViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    /**
     * Returns the uppercased first character, so "bob" gives "B"; an empty name gives "" and
     * therefore never matches a header.
     */
    public String sectionFor(Contact contact) {
        String name = contact.getName();
        return name.length() > 0 ? String.valueOf(name.charAt(0)).toUpperCase() : "";
    }

    public String getSectionForPosition(int position) {
        return sectionFor(getContact(position));
    }

    /**
     * Scans the shown rows in order and returns the first position whose initial equals section,
     * or -1 when none does.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getSectionForPosition(i).equals(section))
                return i;
        }
        return -1;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Only the first case-insensitive occurrence is marked, in bold accent color. With text "Anna"
     * and query "nn", "ANNA".indexOf("NN") is 1, so the span covers positions 1 to 3.
     */
    private Spannable highlightQuery(String text) {
        Spannable spannable = new SpannableString(text);

        if (!TextUtils.isEmpty(searchQuery)) {
            int start = text.toUpperCase().indexOf(searchQuery.toUpperCase());
            if (start != -1) {
                ColorStateList textColor = new ColorStateList(new int[][]{new int[]{}},
                        new int[]{ContextCompat.getColor(context, R.color.colorAccent)});
                TextAppearanceSpan highlight = new TextAppearanceSpan(null, Typeface.BOLD, -1, textColor, null);
                spannable.setSpan(highlight, start, start + searchQuery.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    /**
     * Shows the contacts whose name or digits-only number contains query, ignoring case. A null or
     * empty query leaves the shown list empty; resetFilter is the way back to all contacts.
     * Batched updates merge the clear and the adds into fewer notifications.
     */
    public void filter(String query) {
        searchQuery = query;
        contacts.beginBatchedUpdates();
        contacts.clear();
        if (!TextUtils.isEmpty(query)) {
            for (Contact contact : allContacts) {
                if (contact.getName().toUpperCase().contains(query.toUpperCase())
                        || contact.getNumber().toUpperCase().contains(query.toUpperCase())) {
                    contacts.add(contact);
                }
            }
        }
        contacts.endBatchedUpdates();
        buildSectionIndex();
    }

    /**
     * Restores every contact and drops the highlight, then rebuilds the headers for the full list.
     */
    public void resetFilter() {
        searchQuery = null;
        contacts.clear();
        contacts.addAll(allContacts);
        buildSectionIndex();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShowPhoneNumber(boolean showPhoneNumber) {
        this.showPhoneNumber = showPhoneNumber;
    }

    /**
     * Records, for the list as shown, the first position of each uppercased initial. Empty names
     * get no section.
     */
    private void buildSectionIndex() {
        sectionIndex.clear();
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            String name = contact.getName();
            if (name.length() > 0) {
                String section = name.substring(0, 1).toUpperCase();
                // Only the first position per letter is kept: shown names "alex", "Anna", "Bob"
                // give A at 0 and B at 2.
                if (!sectionIndex.containsKey(section)) {
                    sectionIndex.put(section, i);
                }
            }
        }
    }

    /**
     * Reads contacts off the main thread into allContacts and publishes them in onPostExecute.
     */
    class ContactLoader extends AsyncTask<Void, Void, Void> {
        private DataLoadedListener listener;

        public ContactLoader(DataLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Contact id to display name from the first query, so the phone query can name each
            // number.
            LongSparseArray<String> contactNames = new LongSparseArray<>();

            String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                int idCol = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int displayNameCol = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    contactNames.put(cursor.getLong(idCol), cursor.getString(displayNameCol));
                }
                cursor.close();
            }

            String[] projectionNumber = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projectionNumber, null, null, null);
            if (cursor != null) {
                int idCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int numberCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int avatarCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                // Each phone row becomes its own Contact; contacts with no phone rows never
                // appear.
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(idCol);
                    String contactName = contactNames.get(contactId);
                    // A missing name becomes "Unknown". A name of only whitespace trims to empty
                    // and is caught by the check when the Contact is built.
                    if (TextUtils.isEmpty(contactName)) {
                        contactName = "Unknown";
                    } else {
                        contactName = contactName.trim();
                    }
                    String number = cursor.getString(numberCol);
                    // Keeps digits only, so "+1 (555) 010-9999" becomes "15550109999".
                    number = number.replaceAll("[^0-9]", "");
                    String avatar = cursor.getString(avatarCol);
                    allContacts.add(new Contact(contactId, TextUtils.isEmpty(contactName) ? "Unknown" : contactName, number, avatar));
                }
                cursor.close();
            }

            // Uses the same case-insensitive name order as the SortedList callback.
            Collections.sort(allContacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    return compareByName(o1, o2);
                }

                public int compareByName(Contact o1, Contact o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sorting must come before this, and the section index must be built after it, so
            // index positions match the sorted list. The shown list changes on the main thread.
            contacts.addAll(allContacts);
            buildSectionIndex();
            if (listener != null) listener.onLoaded();
        }
    }

    /**
     * Called once loading has finished and the shown list is filled.
     */
    public interface DataLoadedListener {
        void onLoaded();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Contact contact);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, Contact contact);
    }

    /**
     * Holds one contact row's views, bound by ButterKnife when the holder is built.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contact_container)
        LinearLayout contactContainer;
        @BindView(R.id.section_title)
        TextView sectionTitle;
        @BindView(R.id.contact_avatar)
        MaterialLetterIcon avatar;
        @BindView(R.id.contact_name)
        TextView name;
        @BindView(R.id.contact_number)
        TextView phoneNumber;

        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
