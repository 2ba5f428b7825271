/*
 * Represents a contact that can expand in a list into its child items, and sorts contacts by
 * sortName.
 */
package com.pelvovik.app.controller.sharing.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

@SuppressWarnings("unchecked")
public class Contact implements ParentListItem, Comparable {
    public int contactId;
    public String displayName, sortName;
    public List<Object> children;

    @Override
    public int compareTo(Object o) {
        // A non-Contact argument throws ClassCastException here.
        Contact contact = (Contact)o;
        // The comparison is case-sensitive and by character code, so "Zed" sorts before "adam",
        // and a null sortName on either side throws NullPointerException.
        return sortName.compareTo(contact.sortName);
    }

    @Override
    public final List<Object> getChildItemList() {
        // Returns the public list itself, not a copy.
        return children;
    }

    @Override
    public final boolean isInitiallyExpanded() {
        return false;
    }

}
