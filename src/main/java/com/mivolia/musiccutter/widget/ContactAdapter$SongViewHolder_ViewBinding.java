/*
 * Fills the five view fields of ContactAdapter.SongViewHolder from an inflated contact row and
 * clears them on unbind. Each lookup requires a view with the given id and type, and otherwise
 * throws with the field name in the message. After unbind the holder's fields are null, and a
 * second unbind throws IllegalStateException.
 */
package com.mivolia.musiccutter.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.akashandroid90.imageletter.MaterialLetterIcon;
import com.mivolia.musiccutter.R;

public class ContactAdapter$SongViewHolder_ViewBinding implements Unbinder {
    private ContactAdapter.SongViewHolder target;

    @UiThread
    public ContactAdapter$SongViewHolder_ViewBinding(ContactAdapter.SongViewHolder target, View source) {
        this.target = target;

        target.contactContainer = Utils.findRequiredViewAsType(source, R.id.contact_container, "field 'contactContainer'",
                LinearLayout.class);
        target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.section_title, "field 'sectionTitle'",
                TextView.class);
        // The avatar is a MaterialLetterIcon, which onBindViewHolder fills with either a letter
        // and a color or a Glide image.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.contact_avatar, "field 'avatar'",
                MaterialLetterIcon.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'name'", TextView.class);
        target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.contact_number, "field 'phoneNumber'",
                TextView.class);
    }

    @Override
    public void unbind() {
        ContactAdapter.SongViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactContainer = null;
        target.sectionTitle = null;
        target.avatar = null;
        target.name = null;
        target.phoneNumber = null;
    }
}
