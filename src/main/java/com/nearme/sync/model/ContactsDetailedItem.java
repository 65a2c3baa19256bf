package com.nearme.sync.model;

import android.text.TextUtils;

import com.nearme.sync.util.EnumUtil.EmailType;
import com.nearme.sync.util.EnumUtil.ImType;
import com.nearme.sync.util.EnumUtil.PhoneType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One contact in memory while cloud contacts are merged into the phone's: a local contact (contactId = its _id) or a
 * cloud one (contactId = Long.MAX_VALUE - counter). Typed phones, e-mails, IMs and websites are kept per type; the
 * list of a type is null while it has none.
 */
public class ContactsDetailedItem {

    public String contactId;
    public long rawContactId = -1;
    public String disPlayName;
    public Name name = new Name();
    public int starred;
    public byte[] photoData;

    public HashMap<PhoneType, ArrayList<PhoneEntity>> phone = new HashMap<PhoneType, ArrayList<PhoneEntity>>();
    public HashMap<EmailType, ArrayList<String>> email = new HashMap<EmailType, ArrayList<String>>();
    public HashMap<ImType, ArrayList<String>> im = new HashMap<ImType, ArrayList<String>>();
    // keyed by ContactsContract.CommonDataKinds.Website.TYPE_*
    public HashMap<Integer, ArrayList<String>> webSite = new HashMap<Integer, ArrayList<String>>();

    public ArrayList<CustomPhone> customPhoneList = new ArrayList<CustomPhone>();
    public ArrayList<CustomEmail> customEmailList = new ArrayList<CustomEmail>();
    public ArrayList<CustomWebSite> customWebSiteList = new ArrayList<CustomWebSite>();
    public ArrayList<AddressItem> address = new ArrayList<AddressItem>();
    public ArrayList<String> note = new ArrayList<String>();
    public ArrayList<String> nickname = new ArrayList<String>();
    public ArrayList<String> groupRowIdList = new ArrayList<String>();
    // null while the contact has no organization
    public OrganizationItem organizationItem;
    public String birthday;
    public String anniversary;

    public void addNewPhone(String number, int isPrimary, PhoneType type) {
        add(phone, type, new PhoneEntity(number, isPrimary));
    }

    public void addNewEmail(String address, EmailType type) {
        add(email, type, address);
    }

    public void addNewIm(String account, ImType type) {
        add(im, type, account);
    }

    public void addNewWebSite(String url, int type) {
        add(webSite, type, url);
    }

    public void addGroupRowId(String groupRowId) {
        groupRowIdList.add(groupRowId);
    }

    public ArrayList<PhoneEntity> getPhoneList(PhoneType type) {
        return phone.get(type);
    }

    public void setPhoneList(ArrayList<PhoneEntity> list, PhoneType type) {
        set(phone, type, list);
    }

    public ArrayList<String> getPhoneNumList(PhoneType type) {
        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<PhoneEntity> list = phone.get(type);
        if (list != null) {
            for (PhoneEntity entity : list) {
                numbers.add(entity.phoneNum);
            }
        }
        return numbers;
    }

    public ArrayList<String> getEmailList(EmailType type) {
        return email.get(type);
    }

    public void setEmailList(ArrayList<String> list, EmailType type) {
        set(email, type, list);
    }

    public ArrayList<String> getImList(ImType type) {
        return im.get(type);
    }

    public void setImList(ArrayList<String> list, ImType type) {
        set(im, type, list);
    }

    public ArrayList<String> getWebSiteList(int type) {
        return webSite.get(type);
    }

    public void setWebSiteList(ArrayList<String> list, int type) {
        set(webSite, type, list);
    }

    private static <K, V> void add(HashMap<K, ArrayList<V>> map, K type, V value) {
        ArrayList<V> list = map.get(type);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(type, list);
        }
        list.add(value);
    }

    // an empty or null list removes the type, so that isEmpty() of the map means "none of this kind"
    private static <K, V> void set(HashMap<K, ArrayList<V>> map, K type, ArrayList<V> list) {
        if (list == null || list.isEmpty()) {
            map.remove(type);
        } else {
            map.put(type, list);
        }
    }

    // null and "" are the same value
    private static boolean same(String a, String b) {
        return TextUtils.isEmpty(a) ? TextUtils.isEmpty(b) : a.equals(b);
    }

    private static int hash(String s) {
        return TextUtils.isEmpty(s) ? 0 : s.hashCode();
    }

    public static class Name {
        public String DISPLAY_NAME;
        public String GIVEN_NAME;
        public String MIDDLE_NAME;
        public String FAMILY_NAME;
        public String PREFIX;
        public String SUFFIX;
        public String PHONETIC_GIVEN_NAME;
        public String PHONETIC_MIDDLE_NAME;
        public String PHONETIC_FAMILY_NAME;
    }

    /** A typed phone: phoneNum is its number. Equal numbers are the same phone whatever the primary flag. */
    public static class PhoneEntity {
        public String phoneNum;
        public int isPrimery;

        public PhoneEntity(String phoneNum, int isPrimery) {
            this.phoneNum = phoneNum;
            this.isPrimery = isPrimery;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PhoneEntity && same(phoneNum, ((PhoneEntity) o).phoneNum);
        }

        @Override
        public int hashCode() {
            return hash(phoneNum);
        }
    }

    /** A phone with a custom label (phoneName) and its number (phoneNum). */
    public static class CustomPhone {
        public String phoneName;
        public String phoneNum;
        public int isPrimary;

        @Override
        public boolean equals(Object o) {
            return o instanceof CustomPhone && same(phoneName, ((CustomPhone) o).phoneName)
                    && same(phoneNum, ((CustomPhone) o).phoneNum);
        }

        @Override
        public int hashCode() {
            return hash(phoneNum);
        }
    }

    /** An e-mail address with a custom label (emailName). */
    public static class CustomEmail {
        public String emailName;
        public String email;

        @Override
        public boolean equals(Object o) {
            return o instanceof CustomEmail && same(emailName, ((CustomEmail) o).emailName)
                    && same(email, ((CustomEmail) o).email);
        }

        @Override
        public int hashCode() {
            return hash(email);
        }
    }

    /** A website with a custom label (webSiteName). */
    public static class CustomWebSite {
        public String webSiteName;
        public String webSite;

        @Override
        public boolean equals(Object o) {
            return o instanceof CustomWebSite && same(webSiteName, ((CustomWebSite) o).webSiteName)
                    && same(webSite, ((CustomWebSite) o).webSite);
        }

        @Override
        public int hashCode() {
            return hash(webSite);
        }
    }

    /**
     * A postal address (type is StructuredPostal.TYPE_*). Two addresses are the same when the parts the cloud keeps
     * agree: type, label, street, city, region, postcode and country.
     */
    public static class AddressItem {
        public int type;
        public String formated_address;
        public String street;
        public String pobox;
        public String neighborhood;
        public String region;
        public String country;
        public String city;
        public String postcode;
        public String customName;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AddressItem)) {
                return false;
            }
            AddressItem a = (AddressItem) o;
            return type == a.type && same(customName, a.customName) && same(street, a.street) && same(city, a.city)
                    && same(region, a.region) && same(postcode, a.postcode) && same(country, a.country);
        }

        @Override
        public int hashCode() {
            return type * 31 + hash(street);
        }
    }

    /** An organization (type is Organization.TYPE_*). */
    public static class OrganizationItem {
        public String company;
        public String title;
        public String department;
        public int type;
        public String job_description;
        public String symbol;
        public String office_location;
    }
}
