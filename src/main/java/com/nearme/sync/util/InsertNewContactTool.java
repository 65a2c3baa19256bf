/*
 * Writes one contact from a ContactsDetailedItem into the Android contacts provider.
 * insertSingleContact first flags raw contacts in the device account that have the same display
 * name as deleted. It then inserts an empty raw contact and uses its id to add Data rows for the
 * name, phones, emails, IM handles, photo, notes, organization, addresses, nicknames and events.
 * Each helper takes that raw contact id as a string along with the resolver, returns at once on
 * null or empty input, and inserts rows one at a time without batching. If a step fails part-way,
 * the rows already written stay in place.
 */
package com.nearme.sync.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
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
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.nearme.sync.model.ContactsDetailedItem;
import com.nearme.sync.util.EnumUtil.EmailType;
import com.nearme.sync.util.EnumUtil.ImType;
import com.nearme.sync.util.EnumUtil.PhoneType;

import java.util.ArrayList;

/**
 *   插入单个联系人
 *
 */
public class InsertNewContactTool {

    /**
     * A lazily created shared instance. The class keeps no other state, so the instance only
     * forwards work to the resolver it is given.
     */
    private static InsertNewContactTool mInsertNewContactTool;
    
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static InsertNewContactTool getIntance(){

        if (mInsertNewContactTool == null) {
            mInsertNewContactTool = new InsertNewContactTool();
        }
        return mInsertNewContactTool;
    }
    
    /**
     * 插入电话信息
     */
    private void insertPhone(String rawContactId ,ContentResolver resolver, 
            ArrayList<ContactsDetailedItem.PhoneEntity> phoneItems,int phoneTypeNumber ){
        // A null or empty list writes nothing.
        if (phoneItems == null || phoneItems.isEmpty()) {
            return;
        }
        // One ContentValues object is reused for every row. The clear() at the top of each pass
        // stops keys from the previous row from carrying over.
        ContentValues values = new ContentValues();

        int phoneItemSize = phoneItems.size();
        // Every number in the list gets the same phoneTypeNumber; insertSingleContact calls this
        // once per PhoneType with that type's list.
        for (int i = 0; i < phoneItemSize; i++) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            /* add 类型(手机、公司、住所等)，值域范围详见PhoneType */
            values.put(Phone.TYPE, phoneTypeNumber);
            /* add 是否为主要电话号码 */
            values.put(Phone.IS_SUPER_PRIMARY, phoneItems.get(i).isPrimery);
            /* add MIMETYPE属性是必须的 */
            values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            /* add 电话号码 */
            values.put(Phone.NUMBER, phoneItems.get(i).phoneNum);
            // Writes one Data row per number, tied to the new raw contact through RAW_CONTACT_ID.
            resolver.insert(Data.CONTENT_URI, values);
        }
        
    }
    
    
    /**
     * 插入邮箱信息
     */
    private void insertMail(String rawContactId ,ContentResolver resolver, ArrayList<String> mails,int mailTypeNumber){
        if (mails == null || mails.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        int mailSize = mails.size();
        for (int i = 0; i < mailSize; i++) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            /* add 类型(个人、工作等), 值域范围详见EmailType */
            values.put(Email.TYPE,mailTypeNumber);
            /* add MIMETYPE属性是必须的 */
            values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            // Email.DATA holds the address itself. As with phones, the whole list shares one type
            // code.
            values.put(Email.DATA,mails.get(i));
            resolver.insert(Data.CONTENT_URI, values);
        }
    }
    
    
    /**
     * 插入备注信息
     */
    private void insertNote(String rawContactId, ContentResolver resolver, 
            ArrayList<String> notes){
        if (notes == null || notes.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        int noteSize = notes.size();
        for (int i = 0; i < noteSize; i++) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            /* add MIMETYPE属性是必须的 */
            values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
            // Each note string becomes its own Note row.
            values.put(Note.NOTE,notes.get(i));
            resolver.insert(Data.CONTENT_URI, values);
        }
    }
    
    /**
     * 插入即时通信 
     */
    private void insertIm(String rawContactId, ContentResolver resolver, 
            ArrayList<String> imItem,int imTypeNumber){
        if (imItem == null || imItem.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        int imSize = imItem.size();
        for (int i = 0; i < imSize; i++) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            /* add 类型*/
            values.put(Im.PROTOCOL, imTypeNumber);
            /* add MIMETYPE属性是必须的 */
            values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
            values.put(Im.DATA, imItem.get(i));
            resolver.insert(Data.CONTENT_URI, values);
            
        }
    }
    
    /**
     * 插入地址信息
     */
    public void insertAddress(String rawContactId, ContentResolver resolver, 
            ArrayList<ContactsDetailedItem.AddressItem> addItems) {
        ContentValues values = new ContentValues();
        if (addItems == null || addItems.isEmpty()) {
            return;
        }
        int listSize = addItems.size();
        for (int i = 0; i < listSize; i++) {
            ContactsDetailedItem.AddressItem addItem = addItems.get(i);
            values.clear();
            values.put(Data.RAW_CONTACT_ID,rawContactId);
            values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            /* add 类型(家庭、工作、自定义) */
            values.put(StructuredPostal.TYPE, addItem.type);
            // Every address field is put even when it is null, so missing parts are stored as
            // nulls. The type comes from each item rather than from a parameter.
            values.put(StructuredPostal.FORMATTED_ADDRESS, addItem.formated_address);
            values.put(StructuredPostal.STREET, addItem.street);
            values.put(StructuredPostal.POBOX, addItem.pobox);
            values.put(StructuredPostal.NEIGHBORHOOD, addItem.neighborhood);
            values.put(StructuredPostal.CITY, addItem.city);
            values.put(StructuredPostal.REGION, addItem.region);
            values.put(StructuredPostal.POSTCODE, addItem.postcode);
            values.put(StructuredPostal.COUNTRY, addItem.country);
            resolver.insert(Data.CONTENT_URI, values);
            
        }
    }
    
    
    /**
     * 插入组织信息
     */
    public void insertOrganization(String rawContactId, ContentResolver resolver, 
            ContactsDetailedItem.OrganizationItem orgItems) {
        // At most one organization row; null means the contact has none.
        if (orgItems == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.clear();
        values.put(Data.RAW_CONTACT_ID,rawContactId);
        /* add MIMETYPE属性是必须的 */
        values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        /* set 类型 */
        values.put(Organization.TYPE, orgItems.type);
        /* add 公司名 */
        values.put(Organization.COMPANY, orgItems.company);
        /* add 部门 */
        values.put(Organization.DEPARTMENT, orgItems.department);
        /* add 岗位 */
        values.put(Organization.JOB_DESCRIPTION, orgItems.job_description);
        /* add 职位 */
        values.put(Organization.TITLE, orgItems.title);
        /* add 股票代码 */
        values.put(Organization.SYMBOL, orgItems.symbol);
        /* add 办公地点 */
        values.put(Organization.OFFICE_LOCATION, orgItems.office_location);
        resolver.insert(Data.CONTENT_URI, values);
        
    }
    
    
    /**
     * 插入生日信息, 此处插入的信息类型为String
     */
    public void insertBirthday(String rawContactId, ContentResolver resolver, 
            String dayBirthday) {
        // Null or empty dates are skipped. Any other string goes into START_DATE as given, with no
        // parsing or format check.
        if (dayBirthday==null || dayBirthday.equals(""))
            return;
        ContentValues values = new ContentValues();
        values.clear();
        values.put(Data.RAW_CONTACT_ID,rawContactId);
        /* add MIMETYPE属性是必须的 */
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        /* add 类型 */
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        /* add 生日 */
        values.put(Event.START_DATE, dayBirthday);
        resolver.insert(Data.CONTENT_URI, values);
    }
    
    /**
     * 插入纪念日信息, 此处插入的信息类型为String
     */
    public void insertAnniversary(String rawContactId, ContentResolver resolver, 
            String anniversary) {
        // Follows the same rules as insertBirthday, but is tagged TYPE_ANNIVERSARY, so both events
        // can sit under one raw contact.
        if (anniversary==null || anniversary.equals("")) 
            return;
        ContentValues values = new ContentValues();
        values.clear();
        values.put(Data.RAW_CONTACT_ID,rawContactId);
        /* add MIMETYPE属性是必须的 */
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        /* add 类型 */
        values.put(Event.TYPE, Event.TYPE_ANNIVERSARY);
        /* add 纪念日 */
        values.put(Event.START_DATE, anniversary);
        resolver.insert(Data.CONTENT_URI, values);
    }
    
    /**
     * 插入联系人头像Bitmap
     */
    public void insertAvatar(String rawContactId, ContentResolver resolver, byte[] bitMap) {
        // An empty array is treated like null, so zero bytes write no photo row.
        if (bitMap == null || bitMap.length == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        /* add MIMETYPE属性是必须的 */
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        /* add bitMap */
        values.put(Photo.PHOTO, bitMap);
        resolver.insert(Data.CONTENT_URI, values);
    }
    
    
    /**
     * 插入联系人昵称
     */
    public void insertNickname(String rawContactId, ContentResolver resolver, 
            ArrayList<String> nickName){
        if (nickName == null || nickName.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        int nameSize = nickName.size();
        for (int i = 0; i < nameSize; i++) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            /* add MIMETYPE属性是必须的 */
            values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
            values.put(Nickname.NAME, nickName.get(i));
            resolver.insert(Data.CONTENT_URI, values);
            
        }
        
    }
    
    /**
     * 插入联系人分组  
     */
    public void insertGroupMembership(String rawContactId, ContentResolver resolver,
            String groupRowId) {
        // The group row id is stored exactly as given; a null or empty id writes nothing.
        if (groupRowId == null || groupRowId.equals(""))
            return;
        ContentValues values = new ContentValues();
        values.clear();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        /* add MIMETYPE属性是必须的 */
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, groupRowId);
        resolver.insert(Data.CONTENT_URI, values);
    }
    
    /**
     * Writes one StructuredName row. Each name part is put only when it is non-null, so missing
     * parts are left unset instead of being stored as null as in insertAddress.
     */
    public void insertName(String rawContactId, ContentResolver resolver, 
            ContactsDetailedItem.Name nameItem){
        if (nameItem == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.clear();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        /* add MIMETYPE属性是必须的 */
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        /* add 全名 */
        if (nameItem.DISPLAY_NAME != null){values.put(StructuredName.DISPLAY_NAME, nameItem.DISPLAY_NAME);}
        /* add 姓 */
        if (nameItem.FAMILY_NAME != null){values.put(StructuredName.FAMILY_NAME, nameItem.FAMILY_NAME);}
        /* add 名 */
        if (nameItem.GIVEN_NAME != null){values.put(StructuredName.GIVEN_NAME, nameItem.GIVEN_NAME);}
        /* add 中间名 */
        if (nameItem.MIDDLE_NAME != null){values.put(StructuredName.MIDDLE_NAME, nameItem.MIDDLE_NAME);}
        /* add 姓的发音 */
        if (nameItem.PHONETIC_FAMILY_NAME != null){values.put(StructuredName.PHONETIC_FAMILY_NAME, nameItem.PHONETIC_FAMILY_NAME);}
        /* add 名的发音 */
        if (nameItem.PHONETIC_GIVEN_NAME != null){values.put(StructuredName.PHONETIC_GIVEN_NAME, nameItem.PHONETIC_GIVEN_NAME);}
        /* add 中间名的发音 */
        if (nameItem.PHONETIC_MIDDLE_NAME != null){values.put(StructuredName.PHONETIC_MIDDLE_NAME, nameItem.PHONETIC_MIDDLE_NAME);}
        /* add 前缀 */
        if (nameItem.PREFIX != null){values.put(StructuredName.PREFIX, nameItem.PREFIX);}
        /* add 后缀 */
        if (nameItem.SUFFIX != null){values.put(StructuredName.SUFFIX, nameItem.SUFFIX);}
        resolver.insert(Data.CONTENT_URI, values);
     }
    
    
    /**
     * 联系人插入
     */
    public void insertSingleContact ( ContactsDetailedItem contactsItem,Context context){
        byte[] photoData = contactsItem.photoData;
        Uri phoneUri = RawContacts.CONTENT_URI;
        // The selection matches raw contacts whose display name equals the bound argument and
        // whose account type is the hard-coded device account. The account value is part of the
        // SQL text, and only the name is bound through the ? placeholder.
        StringBuffer where = new StringBuffer();
        where.append("display_name=? and ");
        where.append(RawContacts.ACCOUNT_TYPE + "=" + "'" + "com.oppo.contacts.device'");
        ContentResolver resolver = context.getContentResolver();
        /* 先将同名的本机联系人标记为删除 */
        final String[] delWheres = new String[]{contactsItem.disPlayName};
        ContentValues deleteValues = new ContentValues();
        // Sets DELETED to 1 instead of removing rows. For example, with a display name of Alice,
        // every device-account raw contact named Alice is flagged before the new one is written.
        deleteValues.put(ContactsContract.RawContacts.DELETED, 1);
        resolver.update(phoneUri, deleteValues, where.toString(),
                delWheres);
        ContentValues values = new ContentValues();
        // Empty ContentValues create a raw contact with no account fields set. The row id from the
        // returned URI keys every Data row that follows.
        Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values); 
        // parseId reads the number at the end of the URI, so a URI ending in /raw_contacts/57
        // gives 57.
        long rawContactId = ContentUris.parseId(rawContactUri);
        String strRawContactId = Long.toString(rawContactId);  
        insertName(strRawContactId, resolver, contactsItem.name);
        
        // contactsItem.phone must be non-null. When it has entries, all 21 PhoneType constants are
        // tried in turn, and types with no numbers return inside insertPhone. A contact with two
        // mobile numbers ends up with two rows of type 2.
        if (!contactsItem.phone.isEmpty()) {
            for (PhoneType e : PhoneType.values()) {
                insertPhone(strRawContactId, resolver,
                        contactsItem.getPhoneList(e), e.value());
            }
        }

        if (!contactsItem.email.isEmpty()) {
            // The same pattern runs over the 5 EmailType constants, each with its own list.
            for (EmailType e : EmailType.values()) {

                insertMail(strRawContactId, resolver,
                        contactsItem.getEmailList(e), e.value());
            }
        }

        if (!contactsItem.im.isEmpty()) {
            // Runs over all 10 ImType constants, including PROTOCOL_CUSTOM with code -1.
            for (ImType e : ImType.values()) {
                insertIm(strRawContactId, resolver,
                        contactsItem.getImList(e), e.value());
            }
        }

        // The photo and the remaining kinds are passed on without checks here, because each helper
        // skips null or empty input itself.
        insertAvatar(strRawContactId, resolver, photoData);
        insertNote(strRawContactId, resolver, contactsItem.note);

        insertOrganization(strRawContactId, resolver,
                contactsItem.organizationItem);
        insertAddress(strRawContactId, resolver, contactsItem.address);
        insertNickname(strRawContactId, resolver, contactsItem.nickname);
        insertAnniversary(strRawContactId, resolver, contactsItem.anniversary);
        insertBirthday(strRawContactId, resolver, contactsItem.birthday);     
    }
    
}
