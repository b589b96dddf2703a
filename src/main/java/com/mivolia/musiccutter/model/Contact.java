/*
 * Holds a contact's id, name, phone number and avatar path, set once through the constructor; the
 * no-argument constructor gives id 0 and empty strings. Equality and hashing use the name, number
 * and avatar path but not the id, so two contacts with different ids and identical text fields are
 * equal and hash alike.
 */
package com.mivolia.musiccutter.model;

public class Contact {
    private long id;
    private String name;
    private String number;
    private String avatarPath;

    public Contact() {
        this(0, "", "", "");
    }

    public Contact(long id, String name, String number, String avatarPath) {
        this.id = id;
        this.name = name;
        this.number = number;

        this.avatarPath = avatarPath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // The id is not compared, matching hashCode, which also leaves it out; a null field equals
        // only a null field.
        if (name != null ? !name.equals(contact.name) : contact.name != null) return false;
        if (number != null ? !number.equals(contact.number) : contact.number != null) return false;
        return avatarPath != null ? avatarPath.equals(contact.avatarPath) : contact.avatarPath == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same three fields that equals
        // compares, with a null field contributing 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (avatarPath != null ? avatarPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "avatarPath='" + avatarPath + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
