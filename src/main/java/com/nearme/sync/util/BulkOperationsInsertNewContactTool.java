/*
 * Builds lists of ContentProviderOperation objects that write contact data into the Android
 * contacts provider, either for a brand-new raw contact or for one that already exists. Each
 * insert helper appends zero or more Data-table inserts to the caller's list and returns that same
 * list. Each helper has two overloads: a numeric-index one that points RAW_CONTACT_ID at an
 * earlier operation in the same batch by back reference, and a Long one that writes a known raw
 * contact id directly. insertSingleContact queues the raw contact insert first and then every data
 * kind of one detail item. contactAddOrUpdate adds to an existing raw contact only the values it
 * lacks, comparing against a cached detail item taken from App.contactsMap. Nothing reaches the
 * provider until the caller applies the list as one batch.
 */
package com.nearme.sync.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;

import com.nearme.sync.App;
import com.nearme.sync.model.ContactsDetailedItem;
import com.nearme.sync.model.ContactsDetailedItem.AddressItem;
import com.nearme.sync.model.ContactsDetailedItem.CustomEmail;
import com.nearme.sync.model.ContactsDetailedItem.CustomPhone;
import com.nearme.sync.model.ContactsDetailedItem.CustomWebSite;
import com.nearme.sync.model.ContactsDetailedItem.OrganizationItem;
import com.nearme.sync.model.ContactsDetailedItem.PhoneEntity;
import com.nearme.sync.model.MegerContactAddaterItem;
import com.nearme.sync.util.EnumUtil.EmailType;
import com.nearme.sync.util.EnumUtil.ImType;
import com.nearme.sync.util.EnumUtil.PhoneType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: the only field is the static singleton, so every method works only on
 * its arguments and on the list it is handed.
 */
public class BulkOperationsInsertNewContactTool {

    /**
     * 批量插入的单例
     */
    private static BulkOperationsInsertNewContactTool mInsertNewContactTool;

    /**
     * Returns the shared instance, creating it on the first call; since the class keeps no
     * per-instance data, every caller gets an equivalent object.
     */
    public static BulkOperationsInsertNewContactTool getIntance() {
        // The null check makes creation lazy; after the first call the same object is returned
        // every time.
        if (mInsertNewContactTool == null) {
            mInsertNewContactTool = new BulkOperationsInsertNewContactTool();
        }
        return mInsertNewContactTool;
    }

    /** 插入电话 */
    private ArrayList<ContentProviderOperation> insertPhone(ArrayList<ContentProviderOperation> opts, long rawContactInsertIndex,
            ArrayList<PhoneEntity> numberList, int type) {
        // Appends one Data insert per entry whose phoneNum is non-empty; a null or empty list adds
        // nothing and opts comes back as it was. A caller passing an int index lands here rather
        // than on the Long overload, because Java prefers widening int to long over boxing. The
        // index is cast back to int for withValueBackReference, which fills RAW_CONTACT_ID with
        // the id returned by the operation at that position in the batch.
        if (numberList != null && !numberList.isEmpty()) {
            PhoneEntity phoneEntity = null;
            int length = numberList.size();
            for (int i = 0; i < length; i++) {
                phoneEntity = numberList.get(i);
                // Entries with a null or empty number are skipped, so a list of three entries
                // where one number is empty yields two rows.
                if (!Util.isNullOrEmpty(phoneEntity.phoneNum)) {
                    // isPrimery feeds both IS_PRIMARY and IS_SUPER_PRIMARY, so a number flagged
                    // primary is marked as the default both within its raw contact and across the
                    // aggregate; type is the same value for every entry in this call.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    (int) rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.IS_SUPER_PRIMARY,
                                    phoneEntity.isPrimery).withValue(ContactsContract.Data.IS_PRIMARY, phoneEntity.isPrimery)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).withValue(Phone.NUMBER,
                                    phoneEntity.phoneNum).build());
                }
            }
        }
        return opts;
    }

    /** 插入电话 (已有的联系人) */
    private ArrayList<ContentProviderOperation> insertPhone(ArrayList<ContentProviderOperation> opts, Long rawContactId,
            ArrayList<PhoneEntity> numberList, int type) {
        // Writes the same rows as the back-reference overload, but RAW_CONTACT_ID is the literal
        // id of a raw contact that already exists, so these operations do not depend on where they
        // sit in the batch.
        if (numberList != null && !numberList.isEmpty()) {
            PhoneEntity phoneEntity = null;
            int length = numberList.size();
            for (int i = 0; i < length; i++) {
                phoneEntity = numberList.get(i);
                if (!Util.isNullOrEmpty(phoneEntity.phoneNum)) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.IS_SUPER_PRIMARY,
                                    phoneEntity.isPrimery).withValue(ContactsContract.Data.IS_PRIMARY, phoneEntity.isPrimery)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).withValue(Phone.NUMBER,
                                    phoneEntity.phoneNum).build());
                }
            }
        }
        return opts;
    }

    /** 插入电话 (自定义)*/
    private ArrayList<ContentProviderOperation> insertCustomPhone(
            ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex,
            ArrayList<CustomPhone> customPhone) {
        // Skips only null entries; unlike insertPhone it does not test the number for emptiness.
        // Each row is stored as Phone.TYPE_CUSTOM with phoneName as its LABEL, and only
        // IS_SUPER_PRIMARY is taken from isPrimary.
        if (customPhone != null && !customPhone.isEmpty()) {
            CustomPhone phoneEntity = null;
            int length = customPhone.size();
            for (int i = 0; i < length; i++) {
                phoneEntity = customPhone.get(i);
                if (phoneEntity != null) {
                    // rawContactInsertIndex must be the position of the raw contact insert in the
                    // same list, or the back reference resolves to some other operation's result.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.IS_SUPER_PRIMARY,
                                    phoneEntity.isPrimary)
                            .withValue(Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                            .withValue(Phone.NUMBER, phoneEntity.phoneNum)
                            .withValue(Phone.LABEL, phoneEntity.phoneName).build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of the custom phone insert, used when adding numbers to an existing raw
     * contact; the builder calls come in a different order, but the written row has the same
     * columns and values.
     */
    private ArrayList<ContentProviderOperation> insertCustomPhone(
            ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex,
            ArrayList<CustomPhone> customPhone) {
        if (customPhone != null && !customPhone.isEmpty()) {
            CustomPhone phoneEntity = null;
            int length = customPhone.size();
            for (int i = 0; i < length; i++) {
                phoneEntity = customPhone.get(i);
                if (phoneEntity != null) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.IS_SUPER_PRIMARY,
                                    phoneEntity.isPrimary)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                            .withValue(Phone.NUMBER, phoneEntity.phoneNum)
                            .withValue(Phone.LABEL, phoneEntity.phoneName).build());
                }
            }
        }
        return opts;
    }

    /** 插入电子邮件 */
    private ArrayList<ContentProviderOperation> insertMail(ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex,
            ArrayList<String> mailList, int type) {
        // Appends one Email row per non-empty address, each tagged with the single type passed in;
        // the caller loops over EmailType values to cover every type.
        if (mailList != null && !mailList.isEmpty()) {
            String email = null;
            int length = mailList.size();
            for (int i = 0; i < length; i++) {
                email = mailList.get(i);
                if (!Util.isNullOrEmpty(email)) {
                    // Email.DATA holds the address itself; the row is linked to the new raw
                    // contact through the back reference at rawContactInsertIndex.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, email).build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertMail; RAW_CONTACT_ID is written directly, so the row is attached to
     * an already stored raw contact.
     */
    private ArrayList<ContentProviderOperation> insertMail(ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex,
            ArrayList<String> mailList, int type) {
        if (mailList != null && !mailList.isEmpty()) {
            String email = null;
            int length = mailList.size();
            for (int i = 0; i < length; i++) {
                email = mailList.get(i);
                if (!Util.isNullOrEmpty(email)) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, email).build());
                }
            }
        }
        return opts;
    }

    /** 插入电子邮件 (自定义)*/
    private ArrayList<ContentProviderOperation> insertCustomMail(
            ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex,
            ArrayList<CustomEmail> customMail) {
        // Skips only null CustomEmail entries; each remaining one becomes an Email row whose TYPE
        // is the app's EmailType.TYPE_CUSTOM value and whose LABEL is emailName.
        if (customMail != null && !customMail.isEmpty()) {
            CustomEmail email = null;
            int length = customMail.size();
            for (int i = 0; i < length; i++) {
                email = customMail.get(i);
                if (email != null) {
                    // email.email goes into Email.DATA without an emptiness check, unlike the
                    // plain insertMail path.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, EmailType.TYPE_CUSTOM.value())
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.email)
                            .withValue(ContactsContract.CommonDataKinds.Email.LABEL, email.emailName)
                            .build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertCustomMail for an existing raw contact; entries are filtered and
     * written the same way.
     */
    private ArrayList<ContentProviderOperation> insertCustomMail(
            ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex,
            ArrayList<CustomEmail> customMail) {
        if (customMail != null && !customMail.isEmpty()) {
            CustomEmail email = null;
            int length = customMail.size();
            for (int i = 0; i < length; i++) {
                email = customMail.get(i);
                if (email != null) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, EmailType.TYPE_CUSTOM.value())
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.email)
                            .withValue(ContactsContract.CommonDataKinds.Email.LABEL, email.emailName)
                            .build());
                }
            }
        }
        return opts;
    }

    /** 插入备注 */
    private ArrayList<ContentProviderOperation> insertNote(ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex,
            ArrayList<String> NoteList) {
        // Each non-empty string becomes its own Note row, so a list holding "a", "", and "b"
        // produces two Note rows.
        if (NoteList != null && !NoteList.isEmpty()) {
            int length = NoteList.size();
            for (int i = 0; i < length; i++) {
                String note = NoteList.get(i);
                if (!Util.isNullOrEmpty(note)) {
                    // The value written is read again from the list by index; it is the same
                    // string already checked as note.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                            .withValue(Note.NOTE, NoteList.get(i)).build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertNote; the caller in contactAddOrUpdate passes only notes the base
     * contact does not already hold.
     */
    private ArrayList<ContentProviderOperation> insertNote(ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex,
            ArrayList<String> NoteList) {
        if (NoteList != null && !NoteList.isEmpty()) {
            int length = NoteList.size();
            for (int i = 0; i < length; i++) {
                String note = NoteList.get(i);
                if (!Util.isNullOrEmpty(note)) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                            .withValue(Note.NOTE, NoteList.get(i)).build());
                }
            }
        }
        return opts;
    }

    /** 插入即时通讯 */
    private ArrayList<ContentProviderOperation> insertIm(ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex,
            ArrayList<String> imList, int type) {
        // Appends one Im row per non-empty handle; type is written into Im.PROTOCOL, not Im.TYPE,
        // so it selects the messaging protocol of each row.
        if (imList != null && !imList.isEmpty()) {
            String name = null;
            int length = imList.size();
            for (int i = 0; i < length; i++) {
                name = imList.get(i);
                if (!Util.isNullOrEmpty(name)) {
                    // Im.DATA carries the handle string; every handle in this call shares the same
                    // protocol value.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, type)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, name).build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertIm, writing RAW_CONTACT_ID as an existing raw contact id.
     */
    private ArrayList<ContentProviderOperation> insertIm(ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex,
            ArrayList<String> imList, int type) {
        if (imList != null && !imList.isEmpty()) {
            String name = null;
            int length = imList.size();
            for (int i = 0; i < length; i++) {
                name = imList.get(i);
                if (!Util.isNullOrEmpty(name)) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, type)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, name).build());
                }
            }
        }
        return opts;
    }

    /**插入网站 */
    private ArrayList<ContentProviderOperation> insertWebSite(ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex,
            ArrayList<String> webList, int type) {
        // Appends one Website row per non-empty URL, all with the given Website.TYPE; the callers
        // pass loop indexes 0 through 7 directly as that type.
        if (webList != null && !webList.isEmpty()) {
            String web = null;
            int length = webList.size();
            for (int i = 0; i < length; i++) {
                web = webList.get(i);
                if (!Util.isNullOrEmpty(web)) {
                    // The URL string is stored as is in Website.URL; no parsing or normalising
                    // happens here.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, type)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(Website.URL, web).build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertWebSite for adding URLs to an existing raw contact.
     */
    private ArrayList<ContentProviderOperation> insertWebSite(ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex,
            ArrayList<String> webList, int type) {
        if (webList != null && !webList.isEmpty()) {
            String web = null;
            int length = webList.size();
            for (int i = 0; i < length; i++) {
                web = webList.get(i);
                if (!Util.isNullOrEmpty(web)) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, type)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(Website.URL, web).build());
                }
            }
        }
        return opts;
    }

    /** 插入网站 (自定义)*/
    private ArrayList<ContentProviderOperation> insertCustomWebSite(
            ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex,
            ArrayList<CustomWebSite> customWeb) {
        // Skips only null CustomWebSite entries; each remaining one is stored as
        // Website.TYPE_CUSTOM with webSiteName as its LABEL.
        if (customWeb != null && !customWeb.isEmpty()) {
            CustomWebSite web = null;
            int length = customWeb.size();
            for (int i = 0; i < length; i++) {
                web = customWeb.get(i);
                if (web != null) {
                    // webSite is written without an emptiness check, unlike the plain
                    // insertWebSite path.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, Website.TYPE_CUSTOM)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(Website.URL, web.webSite)
                            .withValue(Website.LABEL, web.webSiteName)
                            .build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertCustomWebSite; same filtering, same columns.
     */
    private ArrayList<ContentProviderOperation> insertCustomWebSite(
            ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex,
            ArrayList<CustomWebSite> customWeb) {
        if (customWeb != null && !customWeb.isEmpty()) {
            CustomWebSite web = null;
            int length = customWeb.size();
            for (int i = 0; i < length; i++) {
                web = customWeb.get(i);
                if (web != null) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, Website.TYPE_CUSTOM)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(Website.URL, web.webSite)
                            .withValue(Website.LABEL, web.webSiteName)
                            .build());
                }
            }
        }
        return opts;
    }

    /** 插入地址*/
    public ArrayList<ContentProviderOperation> insertAddress(ArrayList<ContentProviderOperation> opts,
            int rawContactInsertIndex, ArrayList<AddressItem> addressList) {
        // Appends one StructuredPostal row per non-null AddressItem; TYPE is always set, while
        // each address part is added only when non-empty.
        if (addressList != null && !addressList.isEmpty()) {
            AddressItem addressItem = null;
            int length = addressList.size();
            for (int i = 0; i < length; i++) {
                addressItem = addressList.get(i);
                if (addressItem != null) {
                    // The builder is kept in a local variable so the optional columns below can be
                    // added one by one before build.
                    ContentProviderOperation.Builder tempBuilder = ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.TYPE, addressItem.type);
                    // 格式化地址
                    if (!Util.isNullOrEmpty(addressItem.formated_address)) {
                        // An empty part is left unset instead of being stored as an empty string,
                        // so the provider sees only the parts the item really has.
                        tempBuilder.withValue(StructuredPostal.FORMATTED_ADDRESS,
                                addressItem.formated_address);
                    }
                    // 街道
                    if (!Util.isNullOrEmpty(addressItem.street)) {
                        tempBuilder.withValue(StructuredPostal.STREET, addressItem.street);
                    }
                    // 邮政信箱
                    if (!Util.isNullOrEmpty(addressItem.pobox)) {
                        tempBuilder.withValue(StructuredPostal.POBOX, addressItem.pobox);
                    }
                    // 附近
                    if (!Util.isNullOrEmpty(addressItem.neighborhood)) {
                        tempBuilder.withValue(StructuredPostal.NEIGHBORHOOD, addressItem.neighborhood);
                    }
                    // 城镇
                    if (!Util.isNullOrEmpty(addressItem.city)) {
                        tempBuilder.withValue(StructuredPostal.CITY, addressItem.city);
                    }
                    // 地区
                    if (!Util.isNullOrEmpty(addressItem.region)) {
                        tempBuilder.withValue(StructuredPostal.REGION, addressItem.region);
                    }
                    // 邮编
                    if (!Util.isNullOrEmpty(addressItem.postcode)) {
                        tempBuilder.withValue(StructuredPostal.POSTCODE, addressItem.postcode);
                    }
                    // 国家
                    if (!Util.isNullOrEmpty(addressItem.country)) {
                        tempBuilder.withValue(StructuredPostal.COUNTRY, addressItem.country);
                    }

                    // 自定义地址
                    if (addressItem.type == StructuredPostal.TYPE_CUSTOM
                            && !Util.isNullOrEmpty(addressItem.customName)) {
                        // The label is written only for TYPE_CUSTOM with a non-empty customName;
                        // for example a TYPE_HOME address that carries a customName still gets no
                        // LABEL.
                        tempBuilder.withValue(StructuredPostal.LABEL, addressItem.customName);
                    }
                    // Every non-null item produces a row, even if all its parts were empty and
                    // only MIMETYPE and TYPE got set.
                    opts.add(tempBuilder.build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertAddress; contactAddOrUpdate passes either all merged addresses or
     * only those missing from the base contact.
     */
    public ArrayList<ContentProviderOperation> insertAddress(ArrayList<ContentProviderOperation> opts,
            Long rawContactInsertIndex, ArrayList<AddressItem> addressList) {
        if (addressList != null && !addressList.isEmpty()) {
            AddressItem addressItem = null;
            int length = addressList.size();
            for (int i = 0; i < length; i++) {
                addressItem = addressList.get(i);
                if (addressItem != null) {
                    ContentProviderOperation.Builder tempBuilder = ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.TYPE, addressItem.type);
                    // 格式化地址
                    if (!Util.isNullOrEmpty(addressItem.formated_address)) {
                        // Same rule as the back-reference variant: only non-empty parts become
                        // columns.
                        tempBuilder.withValue(StructuredPostal.FORMATTED_ADDRESS,
                                addressItem.formated_address);
                    }
                    // 街道
                    if (!Util.isNullOrEmpty(addressItem.street)) {
                        tempBuilder.withValue(StructuredPostal.STREET, addressItem.street);
                    }
                    // 邮政信箱
                    if (!Util.isNullOrEmpty(addressItem.pobox)) {
                        tempBuilder.withValue(StructuredPostal.POBOX, addressItem.pobox);
                    }
                    // 附近
                    if (!Util.isNullOrEmpty(addressItem.neighborhood)) {
                        tempBuilder.withValue(StructuredPostal.NEIGHBORHOOD, addressItem.neighborhood);
                    }
                    // 城镇
                    if (!Util.isNullOrEmpty(addressItem.city)) {
                        tempBuilder.withValue(StructuredPostal.CITY, addressItem.city);
                    }
                    // 地区
                    if (!Util.isNullOrEmpty(addressItem.region)) {
                        tempBuilder.withValue(StructuredPostal.REGION, addressItem.region);
                    }
                    // 邮编
                    if (!Util.isNullOrEmpty(addressItem.postcode)) {
                        tempBuilder.withValue(StructuredPostal.POSTCODE, addressItem.postcode);
                    }
                    // 国家
                    if (!Util.isNullOrEmpty(addressItem.country)) {
                        tempBuilder.withValue(StructuredPostal.COUNTRY, addressItem.country);
                    }

                    // 自定义地址
                    if (addressItem.type == StructuredPostal.TYPE_CUSTOM
                            && !Util.isNullOrEmpty(addressItem.customName)) {
                        // Custom label follows the same TYPE_CUSTOM plus non-empty customName rule
                        // as the other overload.
                        tempBuilder.withValue(StructuredPostal.LABEL, addressItem.customName);
                    }
                    opts.add(tempBuilder.build());
                }
            }
        }
        return opts;
    }

    /** 插入组织*/
    public ArrayList<ContentProviderOperation> insertOrganization(
            ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex, OrganizationItem organizationItem) {
        // Adds at most one Organization row: none for a null item, otherwise one with TYPE and
        // only the non-empty fields.
        if (organizationItem != null) {
            // withValueBackReference ties the row to the raw contact insert at
            // rawContactInsertIndex within the same batch.
            ContentProviderOperation.Builder tempBuilder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            Organization.CONTENT_ITEM_TYPE).withValue(Organization.TYPE,
                            organizationItem.type);
            // 公司名
            if (!Util.isNullOrEmpty(organizationItem.company)) {
                tempBuilder.withValue(Organization.COMPANY, organizationItem.company);
            }

            // 职务
            if (!Util.isNullOrEmpty(organizationItem.title)) {
                tempBuilder.withValue(Organization.TITLE, organizationItem.title);
            }

            // 部门
            if (!Util.isNullOrEmpty(organizationItem.department)) {
                tempBuilder.withValue(Organization.DEPARTMENT, organizationItem.department);
            }

            // 工作描述
            if (!Util.isNullOrEmpty(organizationItem.job_description)) {
                tempBuilder.withValue(Organization.JOB_DESCRIPTION,
                        organizationItem.job_description);
            }

            // 符号
            if (!Util.isNullOrEmpty(organizationItem.symbol)) {
                tempBuilder.withValue(Organization.SYMBOL, organizationItem.symbol);
            }

            // 办公室位置
            if (!Util.isNullOrEmpty(organizationItem.office_location)) {
                tempBuilder.withValue(Organization.OFFICE_LOCATION, organizationItem.office_location);
            }

            // A non-null item always yields a row, even when every text field was empty.
            opts.add(tempBuilder.build());
        }
        return opts;
    }

    /**
     * Long-id variant of insertOrganization; the merge path calls it only when the base contact
     * has no organization item.
     */
    public ArrayList<ContentProviderOperation> insertOrganization(
            ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex, OrganizationItem organizationItem) {
        if (organizationItem != null) {
            ContentProviderOperation.Builder tempBuilder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            Organization.CONTENT_ITEM_TYPE).withValue(Organization.TYPE,
                            organizationItem.type);
            // 公司名
            if (!Util.isNullOrEmpty(organizationItem.company)) {
                tempBuilder.withValue(Organization.COMPANY, organizationItem.company);
            }

            // 职务
            if (!Util.isNullOrEmpty(organizationItem.title)) {
                tempBuilder.withValue(Organization.TITLE, organizationItem.title);
            }

            // 部门
            if (!Util.isNullOrEmpty(organizationItem.department)) {
                tempBuilder.withValue(Organization.DEPARTMENT, organizationItem.department);
            }

            // 工作描述
            if (!Util.isNullOrEmpty(organizationItem.job_description)) {
                tempBuilder.withValue(Organization.JOB_DESCRIPTION,
                        organizationItem.job_description);
            }

            // 符号
            if (!Util.isNullOrEmpty(organizationItem.symbol)) {
                tempBuilder.withValue(Organization.SYMBOL, organizationItem.symbol);
            }

            // 办公室位置
            if (!Util.isNullOrEmpty(organizationItem.office_location)) {
                tempBuilder.withValue(Organization.OFFICE_LOCATION, organizationItem.office_location);
            }

            opts.add(tempBuilder.build());
        }
        return opts;
    }

    /** 插入姓名*/
    public ArrayList<ContentProviderOperation> insertName(ArrayList<ContentProviderOperation> opts,
            int rawContactInsertIndex, ContactsDetailedItem.Name name) {
        // Adds at most one StructuredName row for the contact; a null name adds nothing, and each
        // name part is written only when non-empty.
        if (name != null) {
            // RAW_CONTACT_ID comes from the back reference, so the raw contact insert must already
            // be in opts at rawContactInsertIndex.
            ContentProviderOperation.Builder tempBuilder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            // 显示名
            if (!Util.isNullOrEmpty(name.DISPLAY_NAME)) {
                tempBuilder.withValue(StructuredName.DISPLAY_NAME, name.DISPLAY_NAME);
            }
            // 姓氏
            if (!Util.isNullOrEmpty(name.FAMILY_NAME)) {
                tempBuilder.withValue(StructuredName.FAMILY_NAME, name.FAMILY_NAME);
            }

            // 名字
            if (!Util.isNullOrEmpty(name.GIVEN_NAME)) {
                tempBuilder.withValue(StructuredName.GIVEN_NAME, name.GIVEN_NAME);
            }
            // 中名
            if (!Util.isNullOrEmpty(name.MIDDLE_NAME)) {
                tempBuilder.withValue(StructuredName.MIDDLE_NAME, name.MIDDLE_NAME);
            }
            // 拼音姓氏
            if (!Util.isNullOrEmpty(name.PHONETIC_FAMILY_NAME)) {
                tempBuilder.withValue(StructuredName.PHONETIC_FAMILY_NAME, name.PHONETIC_FAMILY_NAME);
            }
            // 拼音名字
            if (!Util.isNullOrEmpty(name.PHONETIC_GIVEN_NAME)) {
                tempBuilder.withValue(StructuredName.PHONETIC_GIVEN_NAME, name.PHONETIC_GIVEN_NAME);
            }
            // 拼音中间名
            if (!Util.isNullOrEmpty(name.PHONETIC_MIDDLE_NAME)) {
                tempBuilder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, name.PHONETIC_MIDDLE_NAME);
            }
            // 前辍
            if (!Util.isNullOrEmpty(name.PREFIX)) {
                tempBuilder.withValue(StructuredName.PREFIX, name.PREFIX);
            }
            // 后辍
            if (!Util.isNullOrEmpty(name.SUFFIX)) {
                tempBuilder.withValue(StructuredName.SUFFIX, name.SUFFIX);
            }
            // The row is added even if every part was empty, leaving only MIMETYPE and the raw
            // contact link.
            opts.add(tempBuilder.build());
        }
        return opts;
    }

    public ArrayList<ContentProviderOperation> insertName(ArrayList<ContentProviderOperation> opts,
            Long rawContactInsertIndex, ContactsDetailedItem.Name name) {
        // Long-id variant of insertName; contactAddOrUpdate uses it only when the base contact has
        // no name at all.
        if (name != null) {
            ContentProviderOperation.Builder tempBuilder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            // 显示名
            if (!Util.isNullOrEmpty(name.DISPLAY_NAME)) {
                tempBuilder.withValue(StructuredName.DISPLAY_NAME, name.DISPLAY_NAME);
            }
            // 姓氏
            if (!Util.isNullOrEmpty(name.FAMILY_NAME)) {
                tempBuilder.withValue(StructuredName.FAMILY_NAME, name.FAMILY_NAME);
            }

            // 名字
            if (!Util.isNullOrEmpty(name.GIVEN_NAME)) {
                tempBuilder.withValue(StructuredName.GIVEN_NAME, name.GIVEN_NAME);
            }
            // 中名
            if (!Util.isNullOrEmpty(name.MIDDLE_NAME)) {
                tempBuilder.withValue(StructuredName.MIDDLE_NAME, name.MIDDLE_NAME);
            }
            // 拼音姓氏
            if (!Util.isNullOrEmpty(name.PHONETIC_FAMILY_NAME)) {
                tempBuilder.withValue(StructuredName.PHONETIC_FAMILY_NAME, name.PHONETIC_FAMILY_NAME);
            }
            // 拼音名字
            if (!Util.isNullOrEmpty(name.PHONETIC_GIVEN_NAME)) {
                tempBuilder.withValue(StructuredName.PHONETIC_GIVEN_NAME, name.PHONETIC_GIVEN_NAME);
            }
            // 拼音中间名
            if (!Util.isNullOrEmpty(name.PHONETIC_MIDDLE_NAME)) {
                tempBuilder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, name.PHONETIC_MIDDLE_NAME);
            }
            // 前辍
            if (!Util.isNullOrEmpty(name.PREFIX)) {
                tempBuilder.withValue(StructuredName.PREFIX, name.PREFIX);
            }
            // 后辍
            if (!Util.isNullOrEmpty(name.SUFFIX)) {
                tempBuilder.withValue(StructuredName.SUFFIX, name.SUFFIX);
            }
            opts.add(tempBuilder.build());
        }
        return opts;
    }

    /**插入生日*/
    public ArrayList<ContentProviderOperation> insertBirthday(ArrayList<ContentProviderOperation> opts,
            int rawContactInsertIndex, String birthday) {

        // A null or empty birthday adds nothing; otherwise one Event row of TYPE_BIRTHDAY with the
        // string stored unchanged in Event.DATA.
        if (birthday != null && !birthday.equals("")) {
            opts.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).withValue(Event.DATA, birthday)
                    .build());
        }
        return opts;
    }

    public ArrayList<ContentProviderOperation> insertBirthday(ArrayList<ContentProviderOperation> opts,
            Long rawContactInsertIndex, String birthday) {

        // Long-id variant of insertBirthday; the merge path reaches it only when the base birthday
        // is null or empty.
        if (birthday != null && !birthday.equals("")) {
            opts.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).withValue(Event.DATA, birthday)
                    .build());
        }
        return opts;
    }

    /**插入纪念日*/
    public ArrayList<ContentProviderOperation> insertAnniversary(
            ArrayList<ContentProviderOperation> opts, int rawContactInsertIndex, String anniversary) {

        // A null or empty anniversary adds nothing; otherwise one Event row of TYPE_ANNIVERSARY
        // holding the string as is.
        if (anniversary != null && !anniversary.equals("")) {
            opts.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.TYPE, Event.TYPE_ANNIVERSARY).withValue(Event.DATA, anniversary)
                    .build());
        }
        return opts;
    }

    public ArrayList<ContentProviderOperation> insertAnniversary(
            ArrayList<ContentProviderOperation> opts, Long rawContactInsertIndex, String anniversary) {

        // Long-id variant of insertAnniversary; the emptiness check here also drops an empty
        // merged value that passed the caller's null check.
        if (anniversary != null && !anniversary.equals("")) {
            opts.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.TYPE, Event.TYPE_ANNIVERSARY).withValue(Event.DATA, anniversary)
                    .build());
        }
        return opts;
    }

    /**
     * Adds one Photo row holding the raw image bytes, only when the array is non-null and has at
     * least one byte.
     */
    public ArrayList<ContentProviderOperation> insertAvatar(ArrayList<ContentProviderOperation> opts,
            int rawContactInsertIndex, byte[] avatar) {

        // A zero-length array is treated like null, so no empty photo row is written.
        if (avatar != null && avatar.length != 0) {
            opts.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, avatar).build());
        }
        return opts;
    }

    /**
     * Long-id variant of insertAvatar; the merge path calls it only when the base contact has no
     * photo.
     */
    public ArrayList<ContentProviderOperation> insertAvatar(ArrayList<ContentProviderOperation> opts,
            Long rawContactInsertIndex, byte[] avatar) {

        if (avatar != null && avatar.length != 0) {
            opts.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, avatar).build());
        }
        return opts;
    }

    /**插入昵称*/
    public ArrayList<ContentProviderOperation> insertNickname(ArrayList<ContentProviderOperation> opts,
            int rawContactInsertIndex, ArrayList<String> nickname) {

        // Appends one Nickname row per non-empty string in the list; null or empty entries are
        // skipped.
        if (nickname != null && !nickname.isEmpty()) {
            int length = nickname.size();
            for (int i = 0; i < length; i++) {
                String nickNameStr = nickname.get(i);
                if (!Util.isNullOrEmpty(nickNameStr)) {
                    // The stored name is read again by index and is the same string as
                    // nickNameStr.
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Nickname.NAME,
                                    nickname.get(i)).build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertNickname for an existing raw contact.
     */
    public ArrayList<ContentProviderOperation> insertNickname(ArrayList<ContentProviderOperation> opts,
            Long rawContactInsertIndex, ArrayList<String> nickname) {

        if (nickname != null && !nickname.isEmpty()) {
            int length = nickname.size();
            for (int i = 0; i < length; i++) {
                String nickNameStr = nickname.get(i);
                if (!Util.isNullOrEmpty(nickNameStr)) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(
                                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Nickname.NAME,
                                    nickname.get(i)).build());
                }
            }
        }
        return opts;
    }

    /**插入分组 */
    public ArrayList<ContentProviderOperation> insertGroupMembership(ArrayList<ContentProviderOperation> opts,
            int rawContactInsertIndex, ArrayList<String> groupList) {

        // Appends one GroupMembership row per group id, linking the contact to that group by
        // GROUP_ROW_ID.
        if (groupList != null && !groupList.isEmpty()) {
            int length = groupList.size();
            for (int i = 0; i < length; i++) {
                String groupId = groupList.get(i);
                // Only null ids are skipped; an empty string still produces a row, and the string
                // is passed to GROUP_ROW_ID as is.
                if (groupId != null) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                    groupId).build());
                }
            }
        }
        return opts;
    }

    /**
     * Long-id variant of insertGroupMembership; the merge path passes only group ids the base
     * contact is not already in.
     */
    public ArrayList<ContentProviderOperation> insertGroupMembership(ArrayList<ContentProviderOperation> opts,
            Long rawContactInsertIndex, ArrayList<String> groupList) {

        if (groupList != null && !groupList.isEmpty()) {
            int length = groupList.size();
            for (int i = 0; i < length; i++) {
                String groupId = groupList.get(i);
                if (groupId != null) {
                    opts.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(
                                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                    groupId).build());
                }
            }
        }
        return opts;
    }

    /**
     * Unlike the other helpers, this queues an update rather than an insert, against the aggregate
     * Contacts table. It selects the row whose _ID equals the given string and sets STARRED to 1;
     * contactAddOrUpdate passes the base item's contactId here.
     */
    private ArrayList<ContentProviderOperation> setContactStarred(ArrayList<ContentProviderOperation> opts,
            String rawContactInsertIndex) {
        // 设置联系人标星
        ContentProviderOperation structuredNameContentProviderOperation = ContentProviderOperation
                .newUpdate(ContactsContract.Contacts.CONTENT_URI)
                .withSelection(ContactsContract.Contacts._ID + " = ? ",
                        new String[]{rawContactInsertIndex}).withValue(ContactsContract.Contacts.STARRED, 1)
                .build();
        // Appended to the same list, so the star change is applied together with the rest of the
        // batch.
        opts.add(structuredNameContentProviderOperation);
        return opts;
    }

    /**
     * Queues the RawContacts insert whose result every back-referencing data row points at; it
     * must be added before them, and its index in opts is the value they use. The account name and
     * type are fixed strings, aggregation is left at the default mode, and the item's starred
     * value is copied onto the raw contact.
     */
    private void insertNewRawContact(List<ContentProviderOperation> opts, int starred) {
        // 插入新的RawContact列，用来获取RawContactInsertIndex的值
        ContentProviderOperation insertRawContactOperation = ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, "oppo")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.oppo.contacts.device")
                .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT)
                .withValue(ContactsContract.Contacts.STARRED, starred).build();
        // Appended at the current end of opts, which is why insertSingleContact reads opts.size()
        // just before calling this.
        opts.add(insertRawContactOperation);

    }

    /**
     * 插入联系人
     *
     * @param opts
     *            可操作对象
     * @param contactsItem
     *            存放联系人信息
     * @return 包含插入操作的ArrayList
     */
    public ArrayList<ContentProviderOperation> insertSingleContact(ArrayList<ContentProviderOperation> opts, ContactsDetailedItem contactsItem,
            Context mContext) {

        // A null item or null list returns at once, so nothing is queued and the caller gets back
        // what it passed in.
        if (contactsItem == null || opts == null) {
            return opts;
        }


        // The raw contact insert is about to be added at this position. For example, if opts
        // already holds 12 operations from earlier contacts, it lands at index 12 and every data
        // row below back-references 12; several contacts can share one batch this way.
        int rawContactInsertIndex = opts.size();
        // Must come before every data helper below, or their back references would point at an
        // unrelated operation.
        insertNewRawContact(opts, contactsItem.starred);
        // 插入头像
        if (contactsItem.photoData != null) {
            // The passed int widens to the long overload of each helper rather than boxing to the
            // Long one, so all rows here use back references.
            opts = insertAvatar(opts, rawContactInsertIndex, contactsItem.photoData);
        }
        // 插入电话
        if (!contactsItem.phone.isEmpty()) {
            // phone is checked once as a whole; then each PhoneType asks getPhoneList for its own
            // list, and a type with no numbers yields a null or empty list that adds nothing.
            for (PhoneType type : PhoneType.values()) {
                opts = insertPhone(opts, rawContactInsertIndex, contactsItem.getPhoneList(type),
                        type.value());
            }
        }
        // The custom helpers append to opts in place and return that same list, so not reassigning
        // opts here loses nothing.
        if (contactsItem.customPhoneList != null) {
            //插入自定义电话
            insertCustomPhone(opts, rawContactInsertIndex, contactsItem.customPhoneList);
        }

        // 插入电子邮件
        if (!contactsItem.email.isEmpty()) {
            // Same pattern as phones: one insertMail call per EmailType, each writing that type's
            // addresses with type.value() as Email.TYPE.
            for (EmailType type : EmailType.values()) {
                opts = insertMail(opts, rawContactInsertIndex, contactsItem.getEmailList(type),
                        type.value());
            }
        }
        // A null customEmailList is skipped here; an empty one would pass this check but add no
        // rows.
        if (contactsItem.customEmailList != null) {
            //插入自定义电子邮件
            insertCustomMail(opts, rawContactInsertIndex, contactsItem.customEmailList);
        }

        // 插入即时通讯信息
        if (!contactsItem.im.isEmpty()) {
            // One insertIm call per ImType; the type's value becomes each row's Im.PROTOCOL.
            for (ImType type : ImType.values()) {
                opts = insertIm(opts, rawContactInsertIndex, contactsItem.getImList(type),
                        type.value());
            }
        }

        if (!contactsItem.webSite.isEmpty()) {
            // i runs through 0 to 7 inclusive, eight calls in total, and each i is both the key
            // for getWebSiteList and the stored Website.TYPE; these are the Website type constants
            // from TYPE_CUSTOM (0) to TYPE_OTHER (7).
            for (int i = 0; i <= 7; i++) {
                opts = insertWebSite(opts, rawContactInsertIndex, contactsItem.getWebSiteList(i), i);
            }
        }
        // Custom websites are queued after the typed ones; their order within opts does not affect
        // the back reference.
        if (contactsItem.customWebSiteList != null) {
            //插入自定义网址
            insertCustomWebSite(opts, rawContactInsertIndex, contactsItem.customWebSiteList);
        }

        // 插入姓名
        opts = insertName(opts, rawContactInsertIndex, contactsItem.name);

        // 插入组织
        opts = insertOrganization(opts, rawContactInsertIndex, contactsItem.organizationItem);

        // 插入备注
        opts = insertNote(opts, rawContactInsertIndex, contactsItem.note);

        // 插入地址
        opts = insertAddress(opts, rawContactInsertIndex, contactsItem.address);
        // 插入昵称
        opts = insertNickname(opts, rawContactInsertIndex, contactsItem.nickname);

        // 插入纪念日
        opts = insertAnniversary(opts, rawContactInsertIndex, contactsItem.anniversary);
        // 插入生日
        opts = insertBirthday(opts, rawContactInsertIndex, contactsItem.birthday);
        // Group memberships are the last rows queued for this contact; the name, organization,
        // note, address, nickname and event helpers above handle their own null and empty inputs.
        opts = insertGroupMembership(opts, rawContactInsertIndex, contactsItem.groupRowIdList);
        // The returned list is the same object the caller passed in, now holding the raw contact
        // insert followed by all its data rows.
        return opts;
    }

    /**
     * 添加合并后的新联系人
     * @param opts 可操作对象
     */
    public ArrayList<ContentProviderOperation> contactAddOrUpdate(ArrayList<ContentProviderOperation> opts,
            MegerContactAddaterItem megerContactAddaterItem, Context mContext, long counter) {
        // A null item or null list returns at once without queueing anything.
        if (megerContactAddaterItem == null || opts == null) {
            return opts;
        }

        // megerContactDetailItem carries the combined data to apply, while idList names the
        // contacts involved; the first id is the one both branches below key on.
        ContactsDetailedItem megerContactDetailItem = megerContactAddaterItem.megeredContactsItem;
        ArrayList<String> idList = megerContactAddaterItem.idList;
        // With a null idList nothing is queued and opts is returned unchanged.
        if (idList != null) {
            // Taken when the first id is larger than Long.MAX_VALUE minus counter, meaning it lies
            // among the top counter values of the long range; for example with counter 5, an id of
            // Long.MAX_VALUE - 2 takes this branch and the merged item is inserted as a brand-new
            // contact. The subtraction never overflows for a non-negative counter.
            if (Long.MAX_VALUE - counter < Long.parseLong(megerContactAddaterItem.idList.get(0))) {
                // insertSingleContact appends to opts in place, so its return value can be dropped
                // here.
                insertSingleContact(opts, megerContactDetailItem, mContext);
            } else {
                // The update path needs at least two ids; with fewer, nothing is queued.
                if (idList.size() < 2) {
                    return opts;
                }
                // The base item is the cached detail item for the first id; every check below
                // compares the merged data against it, and only what the base lacks is queued.
                ContactsDetailedItem mBaseDetailItem = App.contactsMap.get(megerContactAddaterItem.idList.get(0));
                Long rawRowIdL = mBaseDetailItem.rawContactId;
                // A negative raw contact id means there is no stored raw contact to attach rows
                // to, so nothing is queued.
                if (rawRowIdL < 0) {
                    return opts;
                }

                //插入头像
                if (mBaseDetailItem.photoData == null && megerContactDetailItem.photoData != null) {
                    // The photo is added only when the base has none, so an existing photo is
                    // never replaced.
                    byte[] avatar = megerContactDetailItem.photoData;
                    opts = insertAvatar(opts, rawRowIdL, avatar);
                }

                // 插入电话
                if (!megerContactDetailItem.phone.isEmpty() && mBaseDetailItem.phone.isEmpty()) {
                    // When the base has no phones at all, every merged number of every PhoneType
                    // is inserted; rawRowIdL is a Long, so the Long overloads write the id
                    // directly.
                    for (PhoneType type : PhoneType.values()) {
                        opts = insertPhone(opts, rawRowIdL, megerContactDetailItem.getPhoneList(type),
                                type.value());
                    }
                } else if (!megerContactDetailItem.phone.isEmpty() && !mBaseDetailItem.phone.isEmpty()) {
                    // When both have phones, each PhoneType is handled on its own: a type the base
                    // lacks gets all merged numbers, and a type both have gets only the numbers
                    // the base list does not contain.
                    for (PhoneType type : PhoneType.values()) {
                        ArrayList<PhoneEntity> megerList = megerContactDetailItem.getPhoneList(type);
                        ArrayList<PhoneEntity> baseList = mBaseDetailItem.getPhoneList(type);
                        // A type with a null merged list matches neither branch and adds nothing.
                        if (baseList == null && megerList != null) {
                            opts = insertPhone(opts, rawRowIdL, megerList, type.value());
                        } else if (baseList != null && megerList != null) {
                            // Builds the difference by list.contains, which uses the model class's
                            // equals; for example merged numbers A, B, C against base A and C
                            // leave only B to insert.
                            ArrayList<PhoneEntity> InsertConList = new ArrayList<PhoneEntity>();
                            for (PhoneEntity phone : megerList) {
                                if (!baseList.contains(phone)) {
                                    InsertConList.add(phone);
                                }
                            }
                            opts = insertPhone(opts, rawRowIdL, InsertConList, type.value());
                        }
                    }
                }
                // Custom phones follow the same rule: all of them if the base has no custom list,
                // otherwise only entries the base list does not contain.
                if (megerContactDetailItem.customPhoneList != null && mBaseDetailItem.customPhoneList == null) {
                    //插入自定义电话
                    insertCustomPhone(opts, rawRowIdL, megerContactDetailItem.customPhoneList);
                } else if (megerContactDetailItem.customPhoneList != null && mBaseDetailItem.customPhoneList != null) {
                    ArrayList<CustomPhone> InsertConList = new ArrayList<CustomPhone>();
                    for (CustomPhone customPhone : megerContactDetailItem.customPhoneList) {
                        if (!mBaseDetailItem.customPhoneList.contains(customPhone)) {
                            InsertConList.add(customPhone);
                        }
                    }
                    //插入自定义电话
                    insertCustomPhone(opts, rawRowIdL, InsertConList);
                }

                // 插入电子邮件
                if (!megerContactDetailItem.email.isEmpty() && mBaseDetailItem.email.isEmpty()) {
                    // Emails mirror the phone logic: everything per type if the base has no
                    // emails, otherwise a per-type difference.
                    for (EmailType type : EmailType.values()) {
                        opts = insertMail(opts, rawRowIdL, megerContactDetailItem.getEmailList(type),
                                type.value());
                    }
                } else if (!megerContactDetailItem.email.isEmpty() && !mBaseDetailItem.email.isEmpty()) {
                    // Here contains compares String values, so the same address in different
                    // letter case counts as new.
                    for (EmailType type : EmailType.values()) {
                        ArrayList<String> megerList = megerContactDetailItem.getEmailList(type);
                        ArrayList<String> baseList = mBaseDetailItem.getEmailList(type);
                        if (baseList == null && megerList != null) {
                            opts = insertMail(opts, rawRowIdL, megerList, type.value());
                        } else if (baseList != null && megerList != null) {
                            ArrayList<String> InsertConList = new ArrayList<String>();
                            for (String email : megerList) {
                                if (!baseList.contains(email)) {
                                    InsertConList.add(email);
                                }
                            }
                            opts = insertMail(opts, rawRowIdL, InsertConList, type.value());
                        }
                    }
                }
                // Custom emails are inserted wholesale when the base has none, otherwise filtered
                // against the base list by equals.
                if (megerContactDetailItem.customEmailList != null && mBaseDetailItem.customEmailList == null) {
                    //插入自定义电子邮件
                    insertCustomMail(opts, rawRowIdL, megerContactDetailItem.customEmailList);
                } else if (megerContactDetailItem.customEmailList != null && mBaseDetailItem.customEmailList != null) {
                    ArrayList<CustomEmail> InsertConList = new ArrayList<CustomEmail>();
                    for (CustomEmail email : megerContactDetailItem.customEmailList) {
                        if (!mBaseDetailItem.customEmailList.contains(email)) {
                            InsertConList.add(email);
                        }
                    }
                    //插入自定义电子邮件
                    insertCustomMail(opts, rawRowIdL, InsertConList);
                }

                // 插入即时通讯信息
                if (!megerContactDetailItem.im.isEmpty() && mBaseDetailItem.im.isEmpty()) {
                    // IM handles follow the same per-type rule, keyed by ImType and stored with
                    // its value as the protocol.
                    for (ImType type : ImType.values()) {
                        opts = insertIm(opts, rawRowIdL, megerContactDetailItem.getImList(type),
                                type.value());
                    }
                } else if (!megerContactDetailItem.im.isEmpty() && !mBaseDetailItem.im.isEmpty()) {
                    // For a type present in both, only handles missing from the base list are
                    // queued.
                    for (ImType type : ImType.values()) {
                        ArrayList<String> megerList = megerContactDetailItem.getImList(type);
                        ArrayList<String> baseList = mBaseDetailItem.getImList(type);
                        if (baseList == null && megerList != null) {
                            opts = insertIm(opts, rawRowIdL, megerList, type.value());
                        } else if (baseList != null && megerList != null) {
                            ArrayList<String> InsertConList = new ArrayList<String>();
                            for (String im : megerList) {
                                if (!baseList.contains(im)) {
                                    InsertConList.add(im);
                                }
                            }
                            opts = insertIm(opts, rawRowIdL, InsertConList, type.value());
                        }
                    }
                }

                // Website types 0 through 7 are walked the same way as in insertSingleContact; the
                // base having no websites means every merged URL is added.
                if (!megerContactDetailItem.webSite.isEmpty() && mBaseDetailItem.webSite.isEmpty()) {
                    for (int i = 0; i <= 7; i++) {
                        opts = insertWebSite(opts, rawRowIdL, megerContactDetailItem.getWebSiteList(i), i);
                    }
                } else if (!megerContactDetailItem.webSite.isEmpty() && !mBaseDetailItem.webSite.isEmpty()) {
                    // With websites on both sides, each of the eight types is compared separately
                    // and only missing URLs are queued.
                    for (int i = 0; i <= 7; i++) {
                        ArrayList<String> megerList = megerContactDetailItem.getWebSiteList(i);
                        ArrayList<String> baseList = mBaseDetailItem.getWebSiteList(i);
                        if (baseList == null && megerList != null) {
                            opts = insertWebSite(opts, rawRowIdL, megerList, i);
                        } else if (baseList != null && megerList != null) {
                            ArrayList<String> InsertConList = new ArrayList<String>();
                            for (String web : megerList) {
                                if (!baseList.contains(web)) {
                                    InsertConList.add(web);
                                }
                            }
                            opts = insertWebSite(opts, rawRowIdL, InsertConList, i);
                        }
                    }
                }
                // Custom websites are inserted wholesale or as a difference, depending on whether
                // the base already has a custom list.
                if (megerContactDetailItem.customWebSiteList != null && mBaseDetailItem.customWebSiteList == null) {
                    //插入自定义网址
                    insertCustomWebSite(opts, rawRowIdL, megerContactDetailItem.customWebSiteList);
                } else if (megerContactDetailItem.customWebSiteList != null && mBaseDetailItem.customWebSiteList != null) {
                    ArrayList<CustomWebSite> InsertConList = new ArrayList<CustomWebSite>();
                    for (CustomWebSite web : megerContactDetailItem.customWebSiteList) {
                        if (!mBaseDetailItem.customWebSiteList.contains(web)) {
                            InsertConList.add(web);
                        }
                    }
                    //插入自定义网址
                    insertCustomWebSite(opts, rawRowIdL, InsertConList);
                }
                // A name is queued only when the base has none; an existing base name is left
                // untouched even if the merged one differs.
                if (mBaseDetailItem.name == null && megerContactDetailItem.name != null) {
                    // 插入姓名
                    opts = insertName(opts, rawRowIdL, megerContactDetailItem.name);
                }
                // Same rule for the organization: added only when the base has none, never
                // combined field by field.
                if (mBaseDetailItem.organizationItem == null && megerContactDetailItem.organizationItem != null) {
                    // 插入组织
                    opts = insertOrganization(opts, rawRowIdL, megerContactDetailItem.organizationItem);

                }
                // Notes are added all at once when the base has none, otherwise only notes whose
                // exact text is not already in the base list.
                if (megerContactDetailItem.note != null && mBaseDetailItem.note == null) {
                    // 插入备注
                    opts = insertNote(opts, rawRowIdL, megerContactDetailItem.note);
                } else if (megerContactDetailItem.note != null && mBaseDetailItem.note != null) {
                    ArrayList<String> InsertConList = new ArrayList<String>();
                    for (String note : megerContactDetailItem.note) {
                        if (!mBaseDetailItem.note.contains(note)) {
                            InsertConList.add(note);
                        }
                    }
                    opts = insertNote(opts, rawRowIdL, InsertConList);
                }
                // Addresses use the same all-or-difference rule; the difference depends on
                // AddressItem's equals.
                if (megerContactDetailItem.address != null && mBaseDetailItem.address == null) {
                    // 插入地址
                    opts = insertAddress(opts, rawRowIdL, megerContactDetailItem.address);
                } else if (megerContactDetailItem.address != null && mBaseDetailItem.address != null) {
                    ArrayList<AddressItem> InsertConList = new ArrayList<AddressItem>();
                    for (AddressItem address : megerContactDetailItem.address) {
                        if (!mBaseDetailItem.address.contains(address)) {
                            InsertConList.add(address);
                        }
                    }
                    // 插入地址
                    opts = insertAddress(opts, rawRowIdL, InsertConList);
                }
                // Nicknames are added all at once or as the set of strings missing from the base
                // list.
                if (megerContactDetailItem.nickname != null && mBaseDetailItem.nickname == null) {
                    // 插入昵称
                    opts = insertNickname(opts, rawRowIdL, megerContactDetailItem.nickname);
                } else if (megerContactDetailItem.nickname != null && mBaseDetailItem.nickname != null) {
                    ArrayList<String> InsertConList = new ArrayList<String>();
                    for (String nickname : megerContactDetailItem.nickname) {
                        if (!mBaseDetailItem.nickname.contains(nickname)) {
                            InsertConList.add(nickname);
                        }
                    }
                    // 插入昵称
                    opts = insertNickname(opts, rawRowIdL, InsertConList);
                }

                // 插入纪念日
                if ((mBaseDetailItem.anniversary == null || mBaseDetailItem.anniversary.equals("")) && megerContactDetailItem.anniversary != null) {
                    // Reached when the base anniversary is null or empty and the merged one is
                    // non-null; insertAnniversary itself still drops an empty merged value.
                    opts = insertAnniversary(opts, rawRowIdL, megerContactDetailItem.anniversary);
                }
                // 插入生日
                if ((mBaseDetailItem.birthday == null || mBaseDetailItem.birthday.equals("")) && megerContactDetailItem.birthday != null) {
                    // Same condition for the birthday: an existing non-empty base birthday is
                    // never overwritten.
                    opts = insertBirthday(opts, rawRowIdL, megerContactDetailItem.birthday);
                }
                // Group memberships are added all at once when the base has none, otherwise only
                // group ids the base is not already in.
                if (megerContactDetailItem.groupRowIdList != null && mBaseDetailItem.groupRowIdList == null) {
                    // 插入分组
                    opts = insertGroupMembership(opts, rawRowIdL, megerContactDetailItem.groupRowIdList);
                } else if (megerContactDetailItem.groupRowIdList != null && mBaseDetailItem.groupRowIdList != null) {
                    ArrayList<String> InsertConList = new ArrayList<String>();
                    for (String GroupRowId : megerContactDetailItem.groupRowIdList) {
                        if (!mBaseDetailItem.groupRowIdList.contains(GroupRowId)) {
                            InsertConList.add(GroupRowId);
                        }
                    }
                    // 插入分组
                    opts = insertGroupMembership(opts, rawRowIdL, InsertConList);
                }
                // The star is only ever set, never cleared: it is queued when the merged item is
                // starred and the base is not.
                if (mBaseDetailItem.starred != 1 && megerContactDetailItem.starred == 1) {
                    // 设置联系人标星
                    setContactStarred(opts, mBaseDetailItem.contactId);
                }
            }
        }
        // Both branches and every early return hand back the same list object the caller passed
        // in.
        return opts;
    }
}
