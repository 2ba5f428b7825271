package com.pelvovik.app.controller.sharing.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import java.util.List;

/**
 * Contacts sort by sortName; any object passed to compareTo must be a Contact with a non-null
 * sortName.
 */
@SuppressWarnings("unchecked")
public class Contact implements ParentObject, Comparable {
    public int contactId;
    public String displayName, sortName;
    public List<Object> children;

    @Override
    public int compareTo(Object o) {
        // A non-Contact argument throws ClassCastException here.
        Contact contact = (Contact)o;
        return sortName.compareTo(contact.sortName);
    }

    @Override
    public final List<Object> getChildObjectList() {
        return children;
    }

}
