/*
 * Reads contacts of one fixed account type from the Android contacts provider into
 * ContactsDetailedItem objects, groups those with equal display names into merge candidates, and
 * builds merged items and raw-contact delete operations. getAllContactsItem walks the Contacts
 * table and hands each contact to getDetailedInfo, which reads that contact's Data rows and routes
 * each row by MIME type to a load* helper that fills the shared item. The results land in the
 * static App.contactsMap, which checkForAllSame and checkForPartSame then drain, comparing items
 * with CompareContactsItem and handing each group to megerContacts. Those results go to
 * App.smartAddaterItemList or App.manuallyAddaterItemList. Contacts must be loaded before
 * grouping, and megerContacts looks ids up in App.contactsMap, so the grouped ids must still be in
 * that map when it runs.
 */
package com.nearme.sync.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;

import com.funambol.util.Log;
import com.nearme.sync.App;
import com.nearme.sync.model.ContactsDetailedItem;
import com.nearme.sync.model.ContactsDetailedItem.CustomEmail;
import com.nearme.sync.model.ContactsDetailedItem.CustomPhone;
import com.nearme.sync.model.ContactsDetailedItem.CustomWebSite;
import com.nearme.sync.model.ContactsDetailedItem.PhoneEntity;
import com.nearme.sync.model.MegerContactAddaterItem;
import com.nearme.sync.util.EnumUtil.EmailType;
import com.nearme.sync.util.EnumUtil.ImType;
import com.nearme.sync.util.EnumUtil.PhoneType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * All members are static; the only mutable state kept here is the GroupName table, and the rest of
 * the shared state lives in static fields of App.
 */
public class ContactUtil {
    private static final String TAG = ContactUtil.class.getSimpleName();
    /**
     * Wraps each name in the SQL list literal that getDuplicatedContacts builds, e.g. 'Ann'.
     */
    public static final String SINGLE_QUETE_MARK = "'";
    /**
     * Maps group row id to group title; it is null until getGroupName has run, and each run
     * replaces it with a fresh map.
     */
    public static HashMap<String,String> GroupName = null;


    /**
     * Returns the display names that occur more than once in the fixed account, as a parenthesised
     * SQL list literal such as ('Ann', 'Bob') for use in an IN clause. Returns null when the query
     * yields no cursor, and null or the text built so far when a query error is caught; the error
     * is logged only when debug logging is enabled.
     */
    public static String getDuplicatedContacts(Context context) {
        String result = null;
        // The branch is chosen only by whether the OS release string starts with "4": those
        // releases count names on non-deleted raw contacts, and all others let the provider group
        // Contacts rows by name.
        if(Build.VERSION.RELEASE.startsWith("4")){
            List<String> tempList = new ArrayList<String>();
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
            String[] projection = new String[] {
                    Phone.DISPLAY_NAME
            };

            Cursor cursor = null;
            try {
                // The deleted=? argument "0" leaves out raw contacts still waiting to be removed,
                // so they do not count as duplicates.
                cursor = context.getContentResolver().query(uri, projection,
                        "account_type=? and deleted=?", new String[]{"com.oppo.contacts.device",
                        "0"}, null);
                if (cursor == null) {
                    return null;
                } else {
                    if (cursor.moveToFirst()) {

                        do {
                            String name = cursor.getString(cursor
                                    .getColumnIndex(Phone.DISPLAY_NAME));
                            // Rows without a name are skipped, so they can never be reported as
                            // duplicates.
                            if (name != null) {
                                tempList.add(name);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.error(TAG, e.getMessage());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The list is built in Java here: a name counts as duplicated when its first and last
            // positions in tempList differ, and a name that occurs n times is appended n times.
            // For names [Ann, Bob, Ann], both Ann entries qualify and Bob does not, giving ('Ann',
            // 'Ann').
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for (Iterator<String> it = tempList.iterator(); it.hasNext(); ) {
                String temp = it.next();
                if (tempList.indexOf(temp) != tempList.lastIndexOf(temp)) {
                    builder.append(SINGLE_QUETE_MARK);
                    // 支持单引号名字
                    if (temp.contains("'")) {
                        // Single quotes are doubled so the name stays one SQL string literal, e.g.
                        // O'Hara becomes 'O''Hara'.
                        temp = temp.replaceAll("'", "''");
                    }
                    builder.append(temp);
                    // Only the last element of the whole list gets a closing quote without ", ".
                    // If that element is not a duplicate, the text ends in ", ", and the trim
                    // below removes it.
                    if (!it.hasNext()) {
                        builder.append(SINGLE_QUETE_MARK);
                    } else {
                        builder.append(SINGLE_QUETE_MARK + ", ");
                    }
                }

            }
            String tString= new String();
            tString=builder.toString();
            // For names [Ann, Ann, Bob], the loop leaves "('Ann', 'Ann', ", and cutting the last
            // two characters gives "('Ann', 'Ann'".
            if(tString.endsWith(", ")){
                tString = tString.substring(0, tString.length()-2);
            }
            // When nothing is duplicated, this branch returns "()" rather than null.
            tString=tString+")";
            result = tString;
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug("", "ContactUtil::getDuplicatedContacts------result = " + result);
            }
        }else{
            result = null;
            Uri uri = Contacts.CONTENT_URI;
            String[] projection = new String[] {
                    Contacts.DISPLAY_NAME
            };

            // The selection starts with an unmatched closing parenthesis and ends with an
            // unmatched opening one. It only forms valid SQL when the provider wraps the selection
            // in parentheses, and inside that pair it adds GROUP BY display_name HAVING count(_id)
            // > 1, so each returned row is one name shared by two or more contacts.
            String where = "1=1) and account_type = 'com.oppo.contacts.device' group by (display_name) "
                    + "having (count(_id) > 1";
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection,
                        where, null, null);
                // No cursor or no rows leaves result null.
                if (cursor == null || (cursor.getCount() == 0)) {
                } else {
                    if (cursor.moveToFirst()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("(");
                        int count = 0;
                        // Each name's separator is chosen by comparing a running count of appended
                        // names with the cursor's row count, so the name counted last gets a bare
                        // closing quote. With 2 rows: count 0 gives "'Ann', " and count 1 gives
                        // "'Bob'".
                        int totalCount = cursor.getCount();
                        do {
                            String name = cursor.getString(cursor
                                    .getColumnIndex(Contacts.DISPLAY_NAME));
                            if (name != null) {
                                sb.append(SINGLE_QUETE_MARK);
                                // 支持单引号名字
                                if (name.contains("'")) {
                                    name = name.replaceAll("'", "''");
                                }
                                sb.append(name);
                                if (count == totalCount - 1) {
                                    sb.append(SINGLE_QUETE_MARK);
                                } else {
                                    sb.append(SINGLE_QUETE_MARK + ", ");
                                }
                                count++;
                            }
                        } while (cursor.moveToNext());
                        // If every row had a null name, only "(" was written, so the method
                        // returns null instead of an empty list.
                        if (sb.length() <= 1) {
                            return null;
                        } else {
                            sb.append(")");
                            result = sb.toString();
                        }
                        if (Log.isLoggable(Log.DEBUG)) {
                            Log.debug("", "ContactUtil::getDuplicatedContacts------sb.toString() = " + sb.toString());
                        }
                    }
                }
            } catch (Exception e) {
                // A query failure is swallowed; result keeps whatever was set before the
                // exception.
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.error(TAG, e.getMessage());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }


    /**
     * Loads every contact of the fixed account, with all its Data rows, into App.contactsMap keyed
     * by contact id. Existing entries with the same id are replaced and other entries are kept.
     * Nothing is loaded when App.sbForCloudNames is empty.
     */
    public static void getAllContactsItem(Context context) {
        if(App.sbForCloudNames.length()==0){
            return;
        }
        // The shared builder is edited in place: its last character is dropped and ")" appended.
        // The parenthesised text built from it is only used in the debug log below.
        App.sbForCloudNames.deleteCharAt(App.sbForCloudNames.length()-1);
        App.sbForCloudNames.append(")");
        String names=("(" + App.sbForCloudNames.toString());

        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("ContactUtil", "ContactUtil::getAllContactsItem------names = " + names);
        }

        // Results are collected in a local map first and published only after the cursor is
        // closed.
        HashMap<String, ContactsDetailedItem> contactsItemMap = new HashMap<String, ContactsDetailedItem>();
        Uri uri = Contacts.CONTENT_URI;

        StringBuilder where = new StringBuilder();
        where.append("account_type");
        where.append("=");
        where.append("'");
        where.append("com.oppo.contacts.device");
        where.append("'");


        Cursor cursor = null;
        try {
            // A null projection returns every Contacts column; only _ID, DISPLAY_NAME and STARRED
            // are read.
            cursor = context.getContentResolver().query(uri, null, where.toString(), null,
                    null);
            if (cursor == null) {
                return;
            } else {
                if (cursor.moveToFirst()) {

                    do {
                        ContactsDetailedItem contactsItem= new ContactsDetailedItem();
                        int contactIdIndex = cursor.getColumnIndex(Contacts._ID);
                        int disPlayNameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                        int starredIndex = cursor.getColumnIndex(Contacts.STARRED);
                        String contactsIdStr =cursor.getString(contactIdIndex);
                        // Contacts with no id or no display name are left out of the map, so every
                        // loaded item has a non-null disPlayName for CompareContactsItem to match
                        // on.
                        if (contactsIdStr != null) {
                            contactsItem.contactId = ""+contactsIdStr;
                            String disPlayName =cursor.getString(disPlayNameIndex);
                            if (disPlayName != null) {
                                int isStarred = cursor.getInt(starredIndex); //1 if starred; 0 otherwise
                                contactsItem.starred = isStarred;
                                // Issues one more Data query per contact; the call returns the
                                // same item after filling it.
                                contactsItem=getDetailedInfo(context, contactsItem);
                                contactsItemMap.put(contactsItem.contactId, contactsItem);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // On a query error the loop stops, but the contacts collected so far are still merged
            // below. A null cursor instead returns early, and nothing is merged.
            Log.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // putAll keeps contacts already in the shared map that this query did not return.
        App.contactsMap.putAll(contactsItemMap);
    }

    /**
     * Reads every Data row of the contact whose id is already in contactsDetailedItem.contactId
     * and fills the item through the load* helper that matches the row's MIME type. Rows of other
     * MIME types are ignored. An exception from any helper ends the loop, and the item is returned
     * filled up to that row.
     */
    public static ContactsDetailedItem getDetailedInfo(Context context,ContactsDetailedItem contactsDetailedItem) {
        Cursor dataCursor = context.getContentResolver().
                query(ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID + "=?",
                        new String[]{contactsDetailedItem.contactId},
                        null);
        if (dataCursor != null) {
            try {
                if (dataCursor.moveToFirst()) {
                    do {
                        String mimeType = dataCursor.getString(dataCursor.getColumnIndexOrThrow(Contacts.Data.MIMETYPE));
                        // rawContactId is taken from the first row read while the field is below
                        // zero. If a contact spans several raw contacts, only that first row's raw
                        // id is kept.
                        if(contactsDetailedItem.rawContactId<0){
                            contactsDetailedItem.rawContactId = dataCursor.getLong(dataCursor.getColumnIndexOrThrow(Contacts.Data.RAW_CONTACT_ID));
                        }
                        // Each row carries one kind of data, so exactly one helper, or none,
                        // handles it. The helpers write into the same item, so their order in this
                        // chain does not matter.
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadName(dataCursor, contactsDetailedItem);
                        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadNickName(dataCursor, contactsDetailedItem);
                        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            // 电话信息
                            contactsDetailedItem = loadPhone(dataCursor, contactsDetailedItem);
                        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadEmail(dataCursor, contactsDetailedItem);
                        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadPhotoData(dataCursor, contactsDetailedItem);
                        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadOrganizations(dataCursor, contactsDetailedItem);
                        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadAddress(dataCursor, contactsDetailedItem);
                        } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadContactEvent(dataCursor, contactsDetailedItem);
                        }
                        else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadIm(dataCursor, contactsDetailedItem);
                        } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadNote(dataCursor, contactsDetailedItem);
                        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadWebSite(dataCursor, contactsDetailedItem);
                        }  else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contactsDetailedItem = loadGroupRawId(dataCursor, contactsDetailedItem);
                        }

                    } while (dataCursor.moveToNext());
                }
            } catch (Exception e) {
               // Errors are printed and not rethrown, so callers get a partly filled item rather
               // than an exception.
               e.printStackTrace();
            } finally {
                if (dataCursor != null) {
                    dataCursor.close();
                    dataCursor = null;
                }
            }
        }
        // If the query returned no cursor, the item comes back unchanged.
        return contactsDetailedItem;
    }

    /**
     * Custom-typed websites with a non-empty label go to customWebSiteList as label/URL pairs, and
     * a custom website without a label is dropped. Every other type is handed to addNewWebSite
     * with its numeric type.
     */
    public static ContactsDetailedItem loadWebSite(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        String website = cursor.getString(cursor.getColumnIndex(Website.URL));
        int  websiteType = cursor.getInt(cursor.getColumnIndex(Website.TYPE));

        if (websiteType == Website.TYPE_CUSTOM) {

            String webSiteName = cursor.getString(cursor.getColumnIndex(Website.LABEL));
            if (!Util.isNullOrEmpty(webSiteName)) {
                if (contactsDetailedItem.customWebSiteList == null) {
                    contactsDetailedItem.customWebSiteList = new ArrayList<ContactsDetailedItem.CustomWebSite>();
                }
                ContactsDetailedItem.CustomWebSite customWebSite = new ContactsDetailedItem.CustomWebSite();
                customWebSite.webSiteName = webSiteName;
                customWebSite.webSite = website;
                contactsDetailedItem.customWebSiteList.add(customWebSite);
            }
        } else {
            contactsDetailedItem.addNewWebSite(website, websiteType);
        }
        return contactsDetailedItem;
    }

    /**
     * Adds the row's group id as a string. getGroupName's map can turn these ids into titles, and
     * megerContacts unions them across contacts.
     */
    public static ContactsDetailedItem loadGroupRawId(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        String groupId = cursor.getString(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
        contactsDetailedItem.addGroupRowId(groupId);
        return contactsDetailedItem;
    }

    /**
     * Every note row is appended, including a null note value, so a contact with two notes ends up
     * with two entries.
     */
    public static ContactsDetailedItem loadNote(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        String noteinfo = cursor.getString(cursor.getColumnIndex(Note.NOTE));
        if (contactsDetailedItem.note == null) {
            contactsDetailedItem.note = new ArrayList<String>();
        }
        contactsDetailedItem.note.add(noteinfo);
        return contactsDetailedItem;
    }

    /**
     * The protocol column is parsed as an integer before being mapped to an ImType. A null or
     * non-numeric protocol makes Integer.valueOf throw, which ends getDetailedInfo's loop for this
     * contact.
     */
    public static ContactsDetailedItem loadIm(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        String protocol = cursor.getString(cursor.getColumnIndex(Im.PROTOCOL));
        String date = cursor.getString(cursor.getColumnIndex(Im.DATA));
        int type = Integer.valueOf(protocol);
        contactsDetailedItem.addNewIm(date,  EnumUtil.ImType.valueOf(type));
        return contactsDetailedItem;
    }

    /**
     * Only anniversary and birthday events are kept, and only as the raw START_DATE string. Other
     * event types are read and discarded, and a later row of the same type replaces the earlier
     * date.
     */
    public static ContactsDetailedItem loadContactEvent(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        int type = Integer.valueOf(cursor.getString(cursor.getColumnIndex(Event.TYPE)));
        String date = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
        if (type == Event.TYPE_ANNIVERSARY) {
            contactsDetailedItem.anniversary = date;
        } else if (type == Event.TYPE_BIRTHDAY) {
            contactsDetailedItem.birthday = date;
        }
        return contactsDetailedItem;
    }

    /**
     * Each address row becomes its own AddressItem, so a contact with home and work addresses gets
     * two entries. The label column is read only for custom-typed addresses.
     */
    public static ContactsDetailedItem loadAddress(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        ContactsDetailedItem.AddressItem address = new ContactsDetailedItem.AddressItem();
        address.type = Integer.valueOf(cursor.getString(cursor.getColumnIndex(StructuredPostal.TYPE)));
        address.formated_address = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
        address.street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
        address.pobox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
        address.neighborhood = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
        address.region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
        address.country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
        address.city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
        address.postcode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
        if(address.type == StructuredPostal.TYPE_CUSTOM){
            address.customName =  cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));
        }
        if (contactsDetailedItem.address == null) {
            contactsDetailedItem.address = new ArrayList<ContactsDetailedItem.AddressItem>();
        }
        contactsDetailedItem.address.add(address);
        return contactsDetailedItem;
    }

    /**
     * A contact holds a single organizationItem. When several organization rows exist, each row
     * overwrites the same object's fields, so the values from the last row read are kept,
     * including null values.
     */
    public static ContactsDetailedItem loadOrganizations(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        if (contactsDetailedItem.organizationItem == null) {
            contactsDetailedItem.organizationItem = new ContactsDetailedItem.OrganizationItem();
        }

        contactsDetailedItem.organizationItem.company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
        contactsDetailedItem.organizationItem.title = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
        contactsDetailedItem.organizationItem.type = cursor.getInt(cursor.getColumnIndex(Organization.TYPE));
        contactsDetailedItem.organizationItem.department = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
        contactsDetailedItem.organizationItem.job_description = cursor.getString(cursor.getColumnIndex(Organization.JOB_DESCRIPTION));
        contactsDetailedItem.organizationItem.symbol = cursor.getString(cursor.getColumnIndex(Organization.SYMBOL));
        contactsDetailedItem.organizationItem.office_location = cursor.getString(cursor.getColumnIndex(Organization.OFFICE_LOCATION));
        return contactsDetailedItem;
    }

    /**
     * The photo blob is stored as read; if several photo rows exist, the last one read wins.
     * getColumnIndexOrThrow makes a missing column raise an error that getDetailedInfo catches.
     */
    public static ContactsDetailedItem loadPhotoData(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        byte [] photoData = cursor.getBlob(cursor.getColumnIndexOrThrow(Photo.PHOTO));
        contactsDetailedItem.photoData = photoData;
        return contactsDetailedItem;
    }

    /**
     * Mirrors loadWebSite for emails: custom-typed rows need a non-empty label to be kept, and
     * other types are mapped through EmailType.valueOf before addNewEmail.
     */
    public static ContactsDetailedItem loadEmail(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        String email = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
        int emailType = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
        if(emailType == EnumUtil.EmailType.TYPE_CUSTOM.value()){

            String emailName = cursor.getString(cursor.getColumnIndex(Email.LABEL));
            if (!Util.isNullOrEmpty(emailName)) {
                if (contactsDetailedItem.customEmailList == null) {
                    contactsDetailedItem.customEmailList = new ArrayList<ContactsDetailedItem.CustomEmail>();
                }
                ContactsDetailedItem.CustomEmail customEmail = new ContactsDetailedItem.CustomEmail();
                customEmail.emailName = emailName;
                customEmail.email = email;
                contactsDetailedItem.customEmailList.add(customEmail);
            }
        }else{
            contactsDetailedItem.addNewEmail(email, EnumUtil.EmailType.valueOf(emailType));
        }
        return contactsDetailedItem;
    }

    /**
     * Mirrors loadEmail for phone numbers and also carries the IS_PRIMARY flag, which is 1 or 0 as
     * read from the row, into both custom and typed entries.
     */
    public static ContactsDetailedItem loadPhone(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        String detailedInfo = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        int isPrimary = cursor.getInt(cursor.getColumnIndex(Phone.IS_PRIMARY));
        int phoneType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));

        if(phoneType == EnumUtil.PhoneType.TYPE_CUSTOM.value()){

            String phoneName = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
            if (!Util.isNullOrEmpty(phoneName)) {
                if (contactsDetailedItem.customPhoneList == null) {
                    contactsDetailedItem.customPhoneList = new ArrayList<ContactsDetailedItem.CustomPhone>();
                }
                ContactsDetailedItem.CustomPhone customPhone = new ContactsDetailedItem.CustomPhone();
                customPhone.phoneName = phoneName;
                customPhone.phoneNum = detailedInfo;
                customPhone.isPrimary = isPrimary;
                contactsDetailedItem.customPhoneList.add(customPhone);
            }
        }else{
            contactsDetailedItem.addNewPhone(detailedInfo, isPrimary, EnumUtil.PhoneType.valueOf(phoneType));
        }
        return contactsDetailedItem;
    }

    /**
     * Copies the structured-name columns into item.name, and also into disPlayName, which
     * CompareContactsItem uses for matching. Each part is written only when non-empty, so an empty
     * column never clears a value set by an earlier row.
     */
    public static ContactsDetailedItem loadName(Cursor cursor, ContactsDetailedItem contactsDetailedItem) {
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
        if (!Util.isNullOrEmpty(displayName)) {
            contactsDetailedItem.disPlayName = displayName;
            contactsDetailedItem.name.DISPLAY_NAME = displayName;
        }

        String givenName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
        if (!Util.isNullOrEmpty(givenName)) {
            contactsDetailedItem.name.GIVEN_NAME = givenName;
        }

        String middleName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
        if (!Util.isNullOrEmpty(middleName)) {
            contactsDetailedItem.name.MIDDLE_NAME = middleName;
        }

        String famllyName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
        if (!Util.isNullOrEmpty(famllyName)) {
            contactsDetailedItem.name.FAMILY_NAME = famllyName;
        }

        String prefixName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.PREFIX));
        if (!Util.isNullOrEmpty(prefixName)) {
            contactsDetailedItem.name.PREFIX = prefixName;
        }

        String suffixName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.SUFFIX));
        if (!Util.isNullOrEmpty(suffixName)) {
            contactsDetailedItem.name.SUFFIX = suffixName;
        }

        String phoneticFamilyName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME));
        if (!Util.isNullOrEmpty(phoneticFamilyName)) {
            contactsDetailedItem.name.PHONETIC_FAMILY_NAME = phoneticFamilyName;
        }

        String phoneticGivenName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME));
        if (!Util.isNullOrEmpty(phoneticGivenName)) {
            contactsDetailedItem.name.PHONETIC_GIVEN_NAME = phoneticGivenName;
        }

        String phoneticModdleName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME));
        if (!Util.isNullOrEmpty(phoneticModdleName)) {
            contactsDetailedItem.name.PHONETIC_MIDDLE_NAME = phoneticModdleName;
        }

        return contactsDetailedItem;
    }

    /**
     * Null nicknames are skipped, and the list is created only when the first real nickname
     * arrives.
     */
    public static ContactsDetailedItem loadNickName(Cursor cursor, ContactsDetailedItem contactsDetailedItem){
        String nickname = cursor.getString(cursor.getColumnIndex(Nickname.NAME));
        if(nickname!=null){
            if(contactsDetailedItem.nickname ==null){
                contactsDetailedItem.nickname = new ArrayList<String>();
            }
            contactsDetailedItem.nickname.add(nickname);
        }
        return contactsDetailedItem;
    }

    /**
     * Returns the first photo blob that is non-null and non-empty, trying ids in list order. For
     * ids [7, 9] where photo 7 has no row, photo 9's bytes are returned. A null or empty list
     * returns null; if no id yields bytes, the value from the last lookup is returned.
     */
    public static byte[]getAvailable(Context context, List<String> idList) {

        byte[] icon = null;
        if (idList == null || idList.size() <= 0) {
            return icon;
        }
        for (int i = 0, len = idList.size(); i < len; i++) {
            String id = idList.get(i);
            icon = getPhotoBitmap(context, id);
            if (icon != null && icon.length > 0) {
                return icon;
            }
        }
        return icon;
    }
    /**
     * Looks up a Data row by its own _ID, not by contact id, and returns that row's PHOTO blob. A
     * null id, a missing cursor or no matching row gives null.
     */
    public static byte[] getPhotoBitmap(Context context, String photoId) {
        byte[] icon = null;
        if (photoId != null) {
            String where = ContactsContract.CommonDataKinds.Photo._ID + " = ?";
            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Photo.PHOTO
            };
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where,
                    new String[]{photoId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 is PHOTO, because it is the only column in the projection.
                    icon = cursor.getBlob(0);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return icon;
    }

    /**
     * Rebuilds the static GroupName table from every row of the provider's Groups table, mapping
     * group id to title. The map is replaced before the query runs, so after a failed query it
     * exists but may be empty or partial.
     */
    public static void getGroupName(Context context) {
        GroupName = new HashMap<String,String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Groups.CONTENT_URI, new String[]{
                    Groups._ID, Groups.TITLE
            }, null, null, null);
            if (cursor == null) {

            } else {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(Groups._ID));
                        String title = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
                        // A later row with the same id replaces the earlier title.
                        GroupName.put(id,title);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Groups contacts that have the same display name and share a phone number.
     */
    public static void checkForAllSame(long counter) {

        // Rebuilds App.smartAddaterItemList from App.contactsMap. Each contact ends up in exactly
        // one entry: either a merged group of ASame contacts or a single-contact entry. The loop
        // empties the map object it walks and then swaps in a new map holding the same items, so
        // callers see App.contactsMap replaced, not emptied. The counter argument is not read.
        HashMap<String, ContactsDetailedItem> contactsItemMapNew = new HashMap<String, ContactsDetailedItem>();

        synchronized (App.contactsMap) {
            App.smartAddaterItemList.clear();

            // Orders ids by numeric value, e.g. ["12", "3"] sorts to ["3", "12"] rather than the
            // string order. Every id must parse as a long.
            Comparator<String> comp = new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return (Long.valueOf(lhs).longValue() > Long.valueOf(rhs).longValue() ? 1 :-1);
                }
            };

            CompareType type;
            // contactsIMapOld is the same object as App.contactsMap, not a copy, so removals below
            // shrink the shared map while megerContacts still reads from it.
            HashMap<String, ContactsDetailedItem> contactsIMapOld = App.contactsMap;
            // Each round takes whichever entry the HashMap iterator yields first as the pivot. The
            // round then removes the pivot and its matches, so the map shrinks by at least one per
            // round and the loop ends.
            while (contactsIMapOld.size() > 0) {

                Iterator<Entry<String, ContactsDetailedItem>> iter = contactsIMapOld.entrySet()
                        .iterator();

                // A new iterator is made every round because entries are removed only after the
                // inner loop finishes. This avoids changing the map while an iterator over it is
                // active.
                Entry<String, ContactsDetailedItem> entry = iter.next();


                ContactsDetailedItem item1 = entry.getValue();
                contactsItemMapNew.put(item1.contactId, item1);
                ArrayList<String > allSameList = null;

                // Candidates are compared only with the round's pivot, not with each other. Two
                // grouped contacts may therefore each share a number with the pivot but not with
                // one another.
                while (iter.hasNext()) {

                    Entry<String, ContactsDetailedItem> entry2 = iter.next();
                    ContactsDetailedItem item2 = entry2.getValue();
                    // ASame here means the same display name plus at least one shared number, or
                    // no numbers on either side; see CompareContactsItem.
                    type = CompareContactsItem(item1, item2);
                    if (CompareType.ASame == type) {
                        if(allSameList==null){
                            allSameList= new ArrayList<String>();
                            allSameList.add(item1.contactId);
                        }
                        contactsItemMapNew.put(item2.contactId, item2);
                        allSameList.add(item2.contactId);
                    }

                }
                // A group always holds the pivot plus at least one match, so megerContacts, which
                // returns null for fewer than two ids, gets a usable list.
                if (allSameList != null) {
                    int count = allSameList.size();
                    // After sorting, the lowest numeric id is first, and megerContacts takes its
                    // display name, ids and name from that first contact.
                    Collections.sort(allSameList,comp);
                    MegerContactAddaterItem megerContactAddaterItem = new MegerContactAddaterItem();
                    // The merge must run before the removals below, because megerContacts fetches
                    // each id from App.contactsMap.
                    megerContactAddaterItem = ContactUtil.megerContacts(allSameList, megerContactAddaterItem);
                    App.smartAddaterItemList.add(megerContactAddaterItem);
                    for (int i = 0; i < count; i++) {
                        contactsIMapOld.remove(allSameList.get(i));
                    }
                } else {
                    // A contact with no match still gets an entry, holding itself as the merged
                    // item with a one-id list.
                    ArrayList<String> allSameList2 =new ArrayList<String>();
                    allSameList2.add(item1.contactId);
                    MegerContactAddaterItem megerContactAddaterItem = new MegerContactAddaterItem();
                    megerContactAddaterItem.megeredContactsItem = item1;
                    megerContactAddaterItem.idList = allSameList2;
                    App.smartAddaterItemList.add(megerContactAddaterItem);
                }
                // The pivot is removed even when it was not in a group, which guarantees progress.
                contactsIMapOld.remove(item1.contactId);
            }
            // Every item taken out of the old map was first put into contactsItemMapNew, so the
            // new map holds the same contacts.
            App.contactsMap = contactsItemMapNew;
        }
    }

    /**
     * Rebuilds App.manuallyAddaterItemList with groups of contacts that share a display name but
     * not a phone number. It drains and replaces App.contactsMap in the same way as
     * checkForAllSame, but contacts without a match produce no entry and groups are not sorted by
     * id.
     */
    public static void checkForPartSame() {
        HashMap<String, ContactsDetailedItem> contactsItemMapNew = new HashMap<String, ContactsDetailedItem>();

        CompareType type;

        synchronized (App.contactsMap) {
            App.manuallyAddaterItemList.clear();
            // With fewer than two contacts nothing can pair up, so the method returns after
            // clearing the list and leaves App.contactsMap as it was.
            if (App.contactsMap == null || App.contactsMap.size() < 2) {
                return;
            }
            HashMap<String, ContactsDetailedItem> contactsIMapOld = App.contactsMap;

            while (contactsIMapOld.size() > 0) {

                Iterator<Entry<String, ContactsDetailedItem>> iter = contactsIMapOld.entrySet()
                        .iterator();

                Entry<String, ContactsDetailedItem> entry = iter.next();


                ContactsDetailedItem item1 = entry.getValue();
                contactsItemMapNew.put(item1.contactId, item1);
                ArrayList<String> partSameList = null;

                // Each candidate is compared with the round's pivot only; a PSame match is any
                // contact with the pivot's name whose numbers do not overlap with the pivot's.
                while (iter.hasNext()) {

                    Entry<String, ContactsDetailedItem> entry2 = iter.next();
                    ContactsDetailedItem item2 = entry2.getValue();
                    type = CompareContactsItem(item1, item2);
                    if (CompareType.PSame == type) {
                        if (partSameList == null) {
                            partSameList = new ArrayList<String>();
                            partSameList.add(item1.contactId);
                        }

                        contactsItemMapNew.put(item2.contactId, item2);
                        partSameList.add(item2.contactId);
                    }

                }
                // The group is merged while its ids are still in App.contactsMap, then removed so
                // those contacts are not grouped again in a later round.
                if (partSameList != null) {
                    int count = partSameList.size();
                    MegerContactAddaterItem megerContactAddaterItem = new MegerContactAddaterItem();
                    megerContactAddaterItem = ContactUtil.megerContacts(partSameList, megerContactAddaterItem);
                    App.manuallyAddaterItemList.add(megerContactAddaterItem);
                    for (int i = 0; i < count; i++) {
                        contactsIMapOld.remove(partSameList.get(i));
                    }
                }
                // Removing the pivot every round shrinks the map, so the outer loop ends once
                // every contact has been a pivot or a group member.
                contactsIMapOld.remove(item1.contactId);
            }
            // Unmatched contacts were also copied into the new map, so no contact is lost by the
            // swap.
            App.contactsMap = contactsItemMapNew;
        }
    }

    /**
     * Results of CompareContactsItem: ASame for same name with a shared number, PSame for same
     * name without one, NSame for anything else.
     */
    public static enum CompareType {
        ASame, PSame, NSame,
    }

    /**
     * Classifies two contacts by display name and phone numbers. Null items, null names or
     * different names give NSame; otherwise all numbers from every PhoneType list and the custom
     * phone list are pooled per contact and checked for overlap.
     */
    public static CompareType CompareContactsItem(ContactsDetailedItem contactsItem1, ContactsDetailedItem contactsItem2) {

        CompareType type;
        if (contactsItem1 == null || contactsItem2 == null) {
            type = CompareType.NSame;
        } else {

            if (contactsItem1.disPlayName == null || contactsItem2.disPlayName == null) {
                type = CompareType.NSame;
            } else {
                if (!contactsItem1.disPlayName.equals(contactsItem2.disPlayName)) {
                    type = CompareType.NSame;
                } else {
                    // Examples with both names "Ann": [123] and [123, 456] give ASame; [123] and
                    // [789] give PSame; [] and [] give ASame; [123] and [] give PSame.
                    ArrayList<String> contactsItem1ContainPhone = new ArrayList<String>();
                    ArrayList<String> contactsItem2ContainPhone = new ArrayList<String>();

                    // getPhoneList is checked for null before getPhoneNumList is used, so types a
                    // contact lacks add nothing.
                    for (EnumUtil.PhoneType phoneType : PhoneType.values()) {
					if (contactsItem1.getPhoneList(phoneType) != null) {
						contactsItem1ContainPhone.addAll(contactsItem1
								.getPhoneNumList(phoneType));
					}

					if (contactsItem2.getPhoneList(phoneType) != null) {
						contactsItem2ContainPhone.addAll(contactsItem2
								.getPhoneNumList(phoneType));
					}
				}
                    if (contactsItem1.customPhoneList != null) {
                        int size = contactsItem1.customPhoneList.size();
                        for (int i = 0; i < size; i++) {
                            contactsItem1ContainPhone.add(contactsItem1.customPhoneList
                                    .get(i).phoneNum);
                        }
                    }

                    if (contactsItem2.customPhoneList != null) {
                        int size = contactsItem2.customPhoneList.size();
                        for (int i = 0; i < size; i++) {
                            contactsItem2ContainPhone.add(contactsItem2.customPhoneList
                                    .get(i).phoneNum);
                        }
                    }
                    // Matching is exact string equality, so "123 456" and "123456" do not count as
                    // the same number.
                    if (isContainCommonElement(contactsItem1ContainPhone,
                            contactsItem2ContainPhone)) {
                        type = CompareType.ASame;
                    } else {
                        type = CompareType.PSame;
                    }

                }

            }

        }

        return type;

    }

    /**
     * contact 合并过程
     */

    public static MegerContactAddaterItem megerContacts(ArrayList<String> itemList,MegerContactAddaterItem megerContactAddaterItem) {
        // Builds one merged ContactsDetailedItem from the contacts whose ids are in itemList,
        // looking each up in App.contactsMap. The merged item and the id list are stored on the
        // passed holder, which is also returned. Fewer than two ids return null and leave the
        // holder untouched.
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }
        int size = itemList.size();
        if (size < 2) {
            return null;
        }
        // The merged item starts empty; each id in turn is folded into it, so values from earlier
        // ids take priority wherever only one value can be kept.
        ContactsDetailedItem newContactsIntem = new ContactsDetailedItem();

        megerContactAddaterItem.megeredContactsItem = newContactsIntem;
        megerContactAddaterItem.idList = itemList;

        // 同一个group 中去的联系人进行合并
        for (int i = 0; i < size; i++) {
            // Each id must still be present in App.contactsMap at this point, so callers merge
            // before removing the ids from that map.
            ContactsDetailedItem item = App.contactsMap.get(itemList.get(i));

                // Only the first id supplies the display name, contact id, raw contact id and
                // name. checkForAllSame sorts ids beforehand so this is the lowest numeric id. The
                // name object is shared by reference with that contact.
                if (i == 0) {
                    newContactsIntem.disPlayName = item.disPlayName;
                    newContactsIntem.contactId=item.contactId;
                    newContactsIntem.rawContactId=item.rawContactId;
                    newContactsIntem.name = item.name;
                }

                // 头像合并
                if (newContactsIntem.photoData == null)
                    newContactsIntem.photoData = item.photoData;
                // The photo is the first non-null one in id order. A name is taken from a later
                // item only if the earlier ones had none.
                if (newContactsIntem.name == null) {
                    newContactsIntem.name = item.name;
                }

                // Once any contact is starred (1), later items cannot reset it. Otherwise the
                // value simply follows each item in turn.
                if (newContactsIntem.starred != 1) {
                    newContactsIntem.starred = item.starred;
                }

                // Group ids are unioned without duplicates, keeping the order in which they first
                // appear.
                if (item.groupRowIdList != null) {
                    if (newContactsIntem.groupRowIdList == null) {
                        newContactsIntem.groupRowIdList = new ArrayList<String>();
                    }
                    int size2 = item.groupRowIdList.size();
                    for (int k = 0; k < size2; k++) {
                        if (!newContactsIntem.groupRowIdList
                                .contains(item.groupRowIdList.get(k))) {
                            newContactsIntem.groupRowIdList.add(item.groupRowIdList.get(k));
                        }
                    }
                }

                // 电话，邮箱，网址的合并

			for (PhoneType type : PhoneType.values()) {
				// For every PhoneType, the merged list is rebuilt as a union with this item's
				// numbers, without duplicate entries.
				ArrayList<ContactsDetailedItem.PhoneEntity> tempList = combinationTwoList(
						newContactsIntem.getPhoneList(type),
						item.getPhoneList(type));
				newContactsIntem.setPhoneList(tempList, type);
			}

                // Emails are unioned per EmailType only when this item has any typed email.
                // megerTwoList clones the source list the first time, so later additions do not
                // grow the source contact's own list.
                if (!item.email.isEmpty()) {
                    for (EmailType type : EmailType.values()
                    ) {
                        ArrayList<String> tempList = megerTwoList(newContactsIntem.getEmailList(type), item.getEmailList(type));
                        newContactsIntem.setEmailList(tempList, type);
                    }
                }

                // A custom email is treated as present when both its label and its address equal
                // an existing entry's. The same address under another label is kept as a separate
                // entry.
                if (item.customEmailList != null) {
                    if (newContactsIntem.customEmailList == null) {
                        newContactsIntem.customEmailList = new ArrayList<ContactsDetailedItem.CustomEmail>();
                    }
                    int size2 = item.customEmailList.size();
                    for (int k = 0; k < size2; k++) {
                        int size3 = newContactsIntem.customEmailList.size();
                        boolean isContain = false;
                        CustomEmail customEmail1 = item.customEmailList.get(k);
                        for (int kk = 0; kk < size3; kk++) {
                            CustomEmail customEmail2 = newContactsIntem.customEmailList.get(kk);
                            if (customEmail1.emailName.equals(customEmail2.emailName) && customEmail1.email.equals(customEmail2.email)) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            newContactsIntem.customEmailList.add(customEmail1);
                        }
                    }
                }

                // Custom phones are deduplicated on the label-and-number pair, in the same way as
                // custom emails.
                if (item.customPhoneList != null) {
                    if (newContactsIntem.customPhoneList == null) {
                        newContactsIntem.customPhoneList = new ArrayList<ContactsDetailedItem.CustomPhone>();
                    }
                    int size2 = item.customPhoneList.size();
                    for (int k = 0; k < size2; k++) {
                        int size3 = newContactsIntem.customPhoneList.size();
                        boolean isContain = false;
                        CustomPhone customPhone1 = item.customPhoneList.get(k);
                        for (int kk = 0; kk < size3; kk++) {
                            CustomPhone customPhone2 = newContactsIntem.customPhoneList.get(kk);
                            if (customPhone1.phoneName.equals(customPhone2.phoneName) && customPhone1.phoneNum.equals(customPhone2.phoneNum)) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            newContactsIntem.customPhoneList.add(customPhone1);
                        }
                    }
                }


                // Custom websites are deduplicated on the label-and-URL pair.
                if (item.customWebSiteList != null) {
                    if (newContactsIntem.customWebSiteList == null) {
                        newContactsIntem.customWebSiteList = new ArrayList<ContactsDetailedItem.CustomWebSite>();
                    }
                    int size2 = item.customWebSiteList.size();
                    for (int k = 0; k < size2; k++) {
                        int size3 = newContactsIntem.customWebSiteList.size();
                        boolean isContain = false;
                        CustomWebSite customWebSite1 = item.customWebSiteList.get(k);
                        for (int kk = 0; kk < size3; kk++) {
                            CustomWebSite customWebSite2 = newContactsIntem.customWebSiteList.get(kk);
                            if (customWebSite1.webSiteName.equals(customWebSite2.webSiteName) && customWebSite1.webSite.equals(customWebSite2.webSite)) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            newContactsIntem.customWebSiteList.add(customWebSite1);
                        }
                    }
                }


			// IM addresses are unioned per ImType, skipped when this item has none.
			if (!item.im.isEmpty()) {
				for (ImType type : ImType.values()
                ) {
				ArrayList<String> tempList = megerTwoList(newContactsIntem.getImList(type), item.getImList(type));
				newContactsIntem.setImList(tempList, type);
			}
			}

			if (!item.webSite.isEmpty()) {
				// Website types are walked by number from 0 to 7 inclusive, and each list is
				// unioned with this item's list of the same type.
				for (int k = 0; k <= 7; k++) {
					ArrayList<String> tempList = megerTwoList(
							newContactsIntem.getWebSiteList(k),
							item.getWebSiteList(k));
					newContactsIntem.setWebSiteList(tempList, k);
				}
			}

                // Addresses are added unless the merged list already contains an equal AddressItem
                // according to that class's equals.
                if (item.address != null) {
                    if (newContactsIntem.address == null) {
                        newContactsIntem.address = new ArrayList<ContactsDetailedItem.AddressItem>();
                    }
                    int size2 = item.address.size();
                    for (int k = 0; k < size2; k++) {
                        if (!newContactsIntem.address.contains(item.address.get(k))) {
                            newContactsIntem.address.add(item.address.get(k));
                        }
                    }
                }

                // Nicknames and notes are unioned as plain strings, with the merged list created
                // from the first item that has any.
                newContactsIntem.nickname = megerTwoList(newContactsIntem.nickname, item.nickname);
                newContactsIntem.note = megerTwoList(newContactsIntem.note, item.note);

                // The first non-empty birthday or anniversary in id order wins; later values are
                // ignored.
                if (newContactsIntem.birthday == null || newContactsIntem.birthday.equals("")) {
                    newContactsIntem.birthday = item.birthday;
                }

                if (newContactsIntem.anniversary == null || newContactsIntem.anniversary.equals("")) {
                    newContactsIntem.anniversary = item.anniversary;
                }

                // The first contact that has an organization supplies the whole object, which is
                // shared by reference.
                if (newContactsIntem.organizationItem == null) {
                    newContactsIntem.organizationItem = item.organizationItem;
                }
            }

        // The holder's fields were set before the loop, so the returned object is the same one the
        // caller passed in.
        return megerContactAddaterItem;
    }


    /**
     * A lighter merge used for display: only the name and typed phone lists are combined. The
     * display name ends up being that of the last id in the list, because each iteration
     * overwrites it. Every id must be present in App.contactsMap.
     */
    public static ContactsDetailedItem megerSimplifyContacts(List<String> itemList) {
        ContactsDetailedItem newContactsIntem = new ContactsDetailedItem();
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            ContactsDetailedItem item = App.contactsMap.get(itemList.get(i));
            newContactsIntem.disPlayName = item.disPlayName;
            for (PhoneType type : EnumUtil.PhoneType.values()) {
                ArrayList<PhoneEntity> tempList = combinationTwoList(newContactsIntem.getPhoneList(type), item.getPhoneList(type));
                newContactsIntem.setPhoneList(tempList, type);
            }
        }
        return newContactsIntem;
    }


    /**
     * Appends, and does not run, a delete of every raw contact of the fixed account that belongs
     * to contactId. The caller must pass ops to applyBatch for anything to happen. A null or empty
     * id returns the list unchanged.
     */
    public static ArrayList<ContentProviderOperation> deletContactWithId(Context context,
                                                                         String contactId, ArrayList<ContentProviderOperation> ops) {
        if (contactId != null && !contactId.equals("")) {
            Uri personUri = ContactsContract.RawContacts.CONTENT_URI;
            Builder builder = personUri.buildUpon();
            // With CALLER_IS_SYNCADAPTER set to false, the provider treats this as a delete from
            // an ordinary app, which flags the raw contacts as deleted for sync rather than
            // purging them at once.
            builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                    "false");
            personUri = builder.build();
            StringBuffer where = new StringBuffer();
            where.append("contact_id =? and ");
            where.append("account_type");
            where.append("=");
            where.append("'");
            where.append("com.oppo.contacts.device");
            where.append("'");

            // The contact id is bound as a selection argument, while the account type is written
            // into the selection text.
            ContentProviderOperation op = ContentProviderOperation.newDelete(personUri)
                    .withSelection(where.toString(), new String[]{
                            contactId
                    }).build();
            ops.add(op);
        }
        return ops;
    }

    /**
     * Same as deletContactWithId, but it selects raw contacts by display name, so every contact of
     * the account with exactly that name is deleted when the batch runs.
     */
    public static ArrayList<ContentProviderOperation> deletContactWithName(Context context,
                                                                           String name, ArrayList<ContentProviderOperation> ops) {
        if (name != null && !name.equals("")) {
            Uri personUri = ContactsContract.RawContacts.CONTENT_URI;
            Builder builder = personUri.buildUpon();
            builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                    "false");
            personUri = builder.build();
            StringBuffer where = new StringBuffer();
            where.append("display_name =? and ");
            where.append("account_type");
            where.append("=");
            where.append("'");
            where.append("com.oppo.contacts.device");
            where.append("'");

            ContentProviderOperation op = ContentProviderOperation.newDelete(personUri)
                    .withSelection(where.toString(), new String[]{
                            name
                    }).build();
            ops.add(op);
        }
        return ops;
    }

    /**
     * Appends to firstList each element of secondList it does not already contain and returns
     * firstList itself. Example: [a, b] and [b, c] give [a, b, c]. Duplicates already in firstList
     * stay. When firstList is null, a clone of secondList is returned, and when both are null the
     * result is null.
     */
    public static ArrayList<String> megerTwoList(ArrayList<String> firstList, ArrayList<String> secondList) {
        if (firstList == null && secondList != null) {
            // The clone is shallow, but it is a new list, so later additions to the merged list do
            // not change secondList.
            firstList = (ArrayList<String>) secondList.clone();
        } else if (firstList != null && secondList == null) {
            return firstList;
        } else if (firstList == null && secondList == null) {
            return null;
        } else {
            int size = secondList.size();
            for (int k = 0; k < size; k++) {
                if (!firstList.contains(secondList.get(k))) {
                    firstList.add(secondList.get(k));
                }
            }
        }
        return firstList;
    }

    /**
     * Returns the elements of latterList that are not in formerList, keeping latter's order and
     * repeats. Example: former [a, b], latter [b, c, c] gives [c, c]. A null latterList gives null
     * even when formerList exists, and a null formerList gives a clone of latterList.
     */
    public static ArrayList<String> getStringListNotInFormer(ArrayList<String> formerList, ArrayList<String> latterList) {
        ArrayList<String> newList ;
        if (formerList == null && latterList != null) {
            newList = (ArrayList<String>) latterList.clone();
        } else if (formerList != null && latterList == null) {
            return null;
        } else if (formerList == null && latterList == null) {
            return null;
        } else {
            newList = new ArrayList<>();
            int size = latterList.size();
            for (int k = 0; k < size; k++) {
                if (!formerList.contains(latterList.get(k))) {
                    newList.add(latterList.get(k));
                }
            }
        }
        return newList;
    }

    /**
     * Returns a new list holding firstList followed by each element of secondList not already
     * present, compared with PhoneEntity.equals. Neither input is changed. If only one list
     * exists, the result is a copy of it; if both are null, the result is null.
     */
    public static ArrayList<PhoneEntity> combinationTwoList(ArrayList<PhoneEntity> firstList,
                                                            ArrayList<PhoneEntity> secondList) {
        ArrayList<PhoneEntity> tempList = new ArrayList<PhoneEntity>();
        if (firstList == null && secondList != null) {
            tempList.addAll(secondList);
        } else if (firstList != null && secondList == null) {
            tempList.addAll(firstList);
        } else if (firstList == null && secondList == null) {
            return null;
        } else {
            int size = secondList.size();
            tempList.addAll(firstList);
            for (int i = 0; i < size; i++) {
                // Contains checks the growing result, so an element repeated inside secondList is
                // added only once, while repeats inside firstList remain.
                if (!tempList.contains(secondList.get(i))) {
                    tempList.add(secondList.get(i));
                }
            }
        }
        return tempList;
    }

    /**
     * True when the lists share any element by equals, and also when both are empty. False when
     * either is null or only one is empty.
     */
    public static boolean isContainCommonElement(ArrayList<String> firstList, ArrayList<String> secondList) {

        if (firstList == null || secondList == null) {
            return false;
        }
        // Treating two empty lists as a match is what makes CompareContactsItem rate two
        // same-named contacts with no numbers as ASame.
        if (firstList.isEmpty() || secondList.isEmpty()) {
            if (firstList.isEmpty() && secondList.isEmpty()) {
                return true;
            }
            return false;
        }
        int size = firstList.size();
        for (int i = 0; i < size; i++) {
            if (secondList.contains(firstList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether any raw contact of the fixed account has its dirty flag set to 1, meaning it
     * was changed since the flag was last cleared. Only the row count matters; the dirty column
     * itself is not read.
     */
    public static boolean hasContactChange(final Context context) {
        StringBuilder where = new StringBuilder();
        where.append("account_type");
        where.append("=");
        where.append("'");
        where.append("com.oppo.contacts.device");
        where.append("'");
        where.append(" AND ");
        where.append("dirty");
        where.append("=");
        where.append("1");

        Cursor cursor = null;
        int count = 0;
        boolean result = false;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{"dirty"}, where.toString(), null, null);
            // Exceptions from the query are not caught here; they reach the caller after the
            // finally block closes the cursor.
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (count > 0) {
            result = true;
        }

        return result;
    }
}
