/*
 * Groups a ContactsDetailedItem, a list of id strings and a list of ContentProviderOperation; each
 * field starts null.
 */
package com.nearme.sync.model;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

public class MegerContactAddaterItem{
    public ContactsDetailedItem megeredContactsItem = null;
    public ArrayList<String> idList = null;
    ArrayList<ContentProviderOperation> ops = null;
}
