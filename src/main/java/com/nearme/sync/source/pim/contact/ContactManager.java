/*
 * Moves contacts between the sync layer's protobuf ContactEntry and the Android contacts provider.
 * load resolves a raw contact's aggregate contact for the starred flag. loadFromCursor then walks
 * the raw contact's Data rows by mimetype: each loader fills the entry and records the row _ID in
 * fieldsMap under a createFieldId key, and group memberships are compared with a group mapping
 * table. add instead turns entries into ContactsDetailedItem objects in App.contactsMap, which
 * merge later bulk-inserts in batches. Deletes queue operations in ops, and commit applies them.
 * beginTransaction creates ops, newKeys and rawContactIdx, so it must run before update, delete,
 * hardDelete and commit.
 */
package com.nearme.sync.source.pim.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.funambol.sync.ItemStatus;
import com.funambol.util.Base64;
import com.funambol.util.Log;
import com.funambol.util.StringUtil;
import com.nearme.pim.model.Contact;
import com.nearme.pim.model.ContactProtos;
import com.nearme.sync.AndroidCustomization;
import com.nearme.sync.App;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.model.ContactsDetailedItem;
import com.nearme.sync.model.MegerContactAddaterItem;
import com.nearme.sync.providers.CloudProvider;
import com.nearme.sync.source.AbstractDataManager;
import com.nearme.sync.util.BulkOperationsInsertNewContactTool;
import com.nearme.sync.util.ContactUtil;
import com.nearme.sync.util.EnumUtil;
import com.nearme.sync.util.Util;
import com.nearme.syncml.protocol.PropParam;
import com.nearme.syncml.protocol.Property;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract over ContactEntry items; the protected load and prepare hooks and the ops, newKeys and
 * rawContactIdx lists are open to subclasses, and commitSingleBatch reads rawContactIdx as
 * positions into the results of the batch it applies.
 */
public abstract class ContactManager extends AbstractDataManager<ContactProtos.ContactEntry> {
    private static final String TAG_LOG = ContactManager.class.getSimpleName();
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";
    public static final long MAX_LONG = Long.MAX_VALUE;

    private static final Uri RAW_CONTACT_URI = ContactsContract.RawContacts.CONTENT_URI;

    /**
     * Prepended to the raw contact id whenever a sourceid is written, so raw contact 42 gets this
     * prefix followed by 42.
     */
    private static final String SOURCE_ID_PREFIX = "NearMeSync-";

    /**
     * Set from outside through setIsCanceled; mergeContacts checks it before each step and each
     * merge item, and passes it to its batch commit.
     */
    private boolean isCanceled;

    private static final int MAX_OPS_PER_BATCH = 499;
    /**
     * Flush point for operation lists: 499 - 80 = 419. Lists are applied once they hold at least
     * 419 operations, and update, delete and hardDelete check before adding their own, so a
     * flushed batch can be somewhat above 419.
     */
    private static final int COMMIT_THRESHOLD = MAX_OPS_PER_BATCH - 80;

    /**
     * When true every data row of a field id is recorded in fieldsMap, and prepareBuilder replaces
     * a multiple field by deleting its rows and inserting; when false only the first row per id is
     * recorded and the field is updated in place.
     */
    protected boolean multipleFieldsSupported = true;
    /**
     * When true the is_primary column is read while loading; of the loaders shown, only the phone
     * loader copies it into the entry.
     */
    protected boolean preferredFieldsSupported = true;
    /**
     * Decides whether addCallerIsSyncAdapterFlag marks URIs and whether commitSingleBatch queues
     * the sourceid and dirty reset for newly inserted raw contacts.
     */
    protected boolean callerIsSyncAdapter = true;

    /**
     * Integer.MIN_VALUE means not counted yet; getAllKeys stores the row count here, and from then
     * on getAllCount returns it without querying.
     */
    protected int allItemsCount = Integer.MIN_VALUE;

    /**
     * Position in the pending batch that prepareBuilder uses as a back reference for
     * raw_contact_id when the contact id is -1, meaning the raw contact row is inserted by the
     * same batch.
     */
    protected int lastAddBackReferenceId = 0;

    private final int OP_ADD = 0;
    /**
     * OP_UPDATE and OP_DELETE are the codes groupMaintain switches on; prepareGroup passes 0 for a
     * group whose status is neither.
     */
    private final int OP_UPDATE = 1;
    private final int OP_DELETE = 2;
    // A queue of operations accumulated before commit
    protected ArrayList<ContentProviderOperation> ops;
    /**
     * Keys of raw contacts created by commitSingleBatch, in rawContactIdx order; an empty string
     * marks an insert whose result carried no URI. commit returns this list.
     */
    protected ArrayList<String> newKeys;

    /**
     * Positions, within ops, of raw contact inserts; after applyBatch each position selects the
     * result whose URI holds the new raw contact id.
     */
    protected ArrayList<Integer> rawContactIdx;
    /**
     * Consulted by prepareName to decide whether the display name is built locally.
     */
    protected AndroidCustomization customization;

    /**
     * Used for the group and group mapping queries; the inherited resolver serves raw contact and
     * data queries.
     */
    protected ContentResolver mContentResolver;

    /**
     * Reads the customization from the app initializer and keeps the context's content resolver;
     * the operation lists stay null until beginTransaction.
     */
    public ContactManager(Context context, boolean callerIsSyncAdapter) {
        super(context);

        this.callerIsSyncAdapter = callerIsSyncAdapter;

        AppInitializer app = AppInitializer.i(context);
        this.customization = app.getCustomization();
        this.mContentResolver = context.getContentResolver();
    }

    /**
     * Acts as sync adapter by default, so URIs carry the flag and new raw contacts get their
     * sourceid and dirty reset.
     */
    public ContactManager(Context context) {
        this(context, true);
    }

    /**
     * Creates fresh operation, key and index lists, dropping any earlier ones; update, delete,
     * hardDelete and commit dereference these lists, so this has to be called first.
     */
    @Override
    public void beginTransaction() {
        newKeys = new ArrayList<String>();
        ops = new ArrayList<ContentProviderOperation>();
        rawContactIdx = new ArrayList<Integer>();
    }

    @Override
    protected String getAuthority() {
        return CONTACTS_AUTHORITY;
    }

    /**
     * Plain read: the fieldsMap filled here is dropped, and isDownload false makes the starred
     * flag be read from the provider rather than written.
     */
    @Override
    public ContactProtos.ContactEntry load(String key) throws IOException {
        HashMap<String, List<Integer>> fieldsMap = new HashMap<String, List<Integer>>();
        return load(key, fieldsMap, false, false);
    }

    /**
     * First finds the aggregate contact_id of raw contact key, then either writes the starred flag
     * and resets sourceid and dirty (isDownload) or reads starred into the builder, and finally
     * loads all data rows. With contact_id 0, when no raw contact row matched, the starred step is
     * skipped and loadAllFields decides whether to fail. Long.parseLong(key) throws
     * NumberFormatException for a non-numeric key.
     */
    private ContactProtos.ContactEntry load(String key, HashMap<String, List<Integer>> fieldsMap, boolean isDownload,
            boolean isStarred) throws IOException {

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Loading contact: " + key);
        }

        ContactProtos.ContactEntry.Builder builder = ContactProtos.ContactEntry.newBuilder();

        Cursor cursor = null;

        long contact_id = 0;
        try {
            // The raw contact row is read only for its aggregate contact id, because the starred
            // column is read from and written to the Contacts table.
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"contact_id"}, "_id=?",
                    new String[]{key}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contact_id = cursor.getLong(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (0 != contact_id) {
            // In this mode the returned entry gets no starred value; the provider is updated with
            // isStarred instead.
            if (isDownload) {
                // Update order: starred flag, then dirty flag and source id
                addOrRemoveStarredContact(contact_id, isStarred);
                refreshSourceIdAndDirtyFlag(Long.parseLong(key));
            } else {
                try {
                    cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"starred"}, "_id=?",
                            new String[]{Long.toString(contact_id)}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            final int starredColumn = cursor.getColumnIndexOrThrow("starred");
                            final int starred = cursor.getInt(starredColumn);
                            // Any stored value other than 1 counts as not starred.
                            builder.setStarred(1 == starred);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }

        // Runs in both modes; with isDownload true, group membership rows are only recorded in
        // fieldsMap and produce no tribes.
        loadAllFields(builder, Long.parseLong(key), isDownload, fieldsMap);

        return builder.build();
    }

    /**
     * Runs the bulk merge of the contacts gathered by add and reports false in every case.
     */
    @Override
    public boolean merge() throws IOException {
        mergeContacts();
        return false;
    }

    /**
     * Applies the whole list as one provider batch unless canceled. Failures are logged and
     * swallowed, and the list is cleared whether or not the batch succeeded; a canceled call
     * leaves the list as it was.
     */
    private void commitBatch(Context context, ArrayList<ContentProviderOperation> ops, boolean isCanceled) {
        if (!isCanceled) {
            try {
                context.getContentResolver().applyBatch(CONTACTS_AUTHORITY, ops);
            } catch (Exception e) {
                Log.error(e.getMessage());
                e.printStackTrace();
            } finally {
                // to avoid OutOfMemoryException
                ops.clear();
            }
        }
    }

    /**
     * May be called while mergeContacts runs; the merge stops at its next check.
     */
    public void setIsCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    /**
     * Steps: ContactUtil.getAllContactsItem, ContactUtil.checkForAllSame with the restore counter,
     * then every item of App.smartAddaterItemList is turned into operations appended to ops by the
     * bulk tool. The list is applied whenever it holds 419 or more, and the remainder at the end.
     * A cancellation returns early without App.clearContactsData; a full run ends by clearing
     * App's contact data.
     */
    public void mergeContacts() {
        if (isCanceled) {
            return;
        }

        ContactUtil.getAllContactsItem(context);

        if (isCanceled) {
            return;
        }

        ContactUtil.checkForAllSame(App.RESTORE_COUNTER);

        // ops can still be null when no transaction was begun; otherwise leftovers are dropped so
        // this run starts with an empty list.
        if (this.ops == null) {
            this.ops = new ArrayList<ContentProviderOperation>();
        } else {
            this.ops.clear();
        }
        for (MegerContactAddaterItem contactAdaterItem : App.smartAddaterItemList) {
            if (isCanceled) {
                return;
            }
            // The tool returns the list to keep using, and it is stored back into ops so the size
            // check sees everything queued so far.
            ops = BulkOperationsInsertNewContactTool.getIntance().contactAddOrUpdate(this.ops, contactAdaterItem, context, App.RESTORE_COUNTER);
            if (ops.size() >= COMMIT_THRESHOLD) {
                commitBatch(context, ops, isCanceled);
            }
        }
        if (ops.size() > 0) {
            commitBatch(context, ops, isCanceled);
        }

        App.clearContactsData();
    }

    /**
     * Converts the item and stores it in App.contactsMap; nothing is written
     * to the contacts provider here.
     */
    @Override
    public String add(ContactProtos.ContactEntry item) throws IOException {

        // Nothing touches the provider, so no flush check is needed here, unlike update and
        // delete.
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Saving contact");
        }

        ContactsDetailedItem contactDetailed = new ContactsDetailedItem();

        // Temporary ids count down from Long.MAX_VALUE: with RESTORE_COUNTER 0 the id is
        // 9223372036854775807, with 1 it is 9223372036854775806, so each add in one restore gets
        // its own key while the counter keeps rising.
        contactDetailed.contactId = (String.valueOf((Long.MAX_VALUE - App.RESTORE_COUNTER)));
        contactDetailed.starred = item.getStarred() ? 1 : 0;

        // contactId -1 and a null fieldsMap: the prepare methods only fill contactDetailed here
        // and record no row ids.
        prepareAllFields(item, -1, null, contactDetailed);

        App.contactsMap.put(contactDetailed.contactId, contactDetailed);

        // Incremented after the put so the next add gets the next lower id.
        App.RESTORE_COUNTER++;

        // Null because no provider row exists yet; the id above is only a key into
        // App.contactsMap.
        return null;
    }

    /**
     * Rejects a non-numeric key with IOException and treats a key without a live raw contact as
     * add. For an existing raw contact it writes only the item's starred flag and resets sourceid
     * and dirty, through load in download mode; the loaded entry is discarded and the item's other
     * fields are not written by this method.
     */
    @Override
    public void update(String key, ContactProtos.ContactEntry item) throws IOException {

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Updating contact: " + key);
        }

        try {
            Long.parseLong(key);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Invalid item key " + key, e);
            throw new IOException("Invalid item key");
        }

        if (!exists(key)) {
            if (Log.isLoggable(Log.INFO)) {
                Log.info(TAG_LOG, "Tried to update a non existing contact. Creating a new one ");
            }
            add(item);
        } else {

            // The flush also appends the keys of raw contacts inserted by the flushed batch to
            // newKeys and resets their sourceid and dirty.
            if (ops.size() >= COMMIT_THRESHOLD) {
                commitSingleBatch(); // to avoid using too much memory
            }

            HashMap<String, List<Integer>> fieldsMap = new HashMap<String, List<Integer>>();
            load(key, fieldsMap, true, item.getStarred());

        }
    }

    /**
     * Queues a raw contact delete; nothing reaches the provider until commit or a later flush. A
     * non-numeric key throws IOException, after any flush has already run.
     */
    @Override
    public void delete(String key) throws IOException {

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Deleting contact: " + key);
        }

        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch(); // to avoid using too much memory
        }

        long rawContactId;
        try {
            rawContactId = Long.parseLong(key);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Invalid item id " + key, e);
            throw new IOException("Invalid item id");
        }
        prepareHardDelete(rawContactId);
    }

    /**
     * Queues the same delete as delete() but takes a numeric id; a failed flush is only logged,
     * and the return value is 0 in every case.
     */
    public int hardDelete(long key) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Hard deleting contact: " + key);
        }

        if (ops.size() >= COMMIT_THRESHOLD) {
            try {
                commitSingleBatch(); // to avoid using too much memory
            } catch (IOException e) {
                if (Log.isLoggable(Log.ERROR)) {
                    Log.error(TAG_LOG, e.getMessage());
                }
            }
        }

        Uri uri = addCallerIsSyncAdapterFlag(RAW_CONTACT_URI);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, key));
        ops.add(builder.build());

        return 0;
    }

    /**
     * Removes only raw contacts of accountType whose deleted flag is already 1, through the sync
     * adapter URI when callerIsSyncAdapter is set. A negative count from the resolver becomes
     * IOException.
     */
    @Override
    public void deleteAll() throws IOException {

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Deleting all contacts");
        }

        Uri uri = addCallerIsSyncAdapterFlag(RAW_CONTACT_URI);

        int count = resolver.delete(uri, "account_type='" + accountType + "'"
                + " and " + "deleted" + " = 1 ", null);

        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Deleted contacts count: " + count);
        }

        if (count < 0) {
            Log.error(TAG_LOG, "Cannot delete all contacts");
            throw new IOException("Cannot delete contacts");
        }

    }

    /**
     * Returns true if a raw contact with the given key exists and is not
     * marked as deleted.
     *
     * @param key
     * @return
     */
    @Override
    public boolean exists(String key) {

        // A non-numeric key is logged and reported as not existing.
        long contactId = 0;

        try {
            contactId = Long.parseLong(key);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Invalid item key " + key, e);
            return false;
        }

        String[] agendaCols = new String[]{"_id", "deleted"};
        Uri personUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);

        boolean deleted;
        boolean rc = false;
        Cursor cur = null;
        try {

            cur = resolver.query(personUri,
                    agendaCols,
                    null,
                    null, null);

            // No row for the id means the raw contact is gone.
            if (!cur.moveToFirst()) {
                return false;
            }

            // check the deleted flag
            deleted = (cur.getInt(1) != 0);
            rc = !deleted;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return rc;
    }

    /**
     * Get all items keys. This method is used during the slow sync
     *
     * @return
     * @throws IOException
     */
    @Override
    public ArrayList<String> getAllKeys() throws IOException {

        // Collects the _id of every non-deleted raw contact of accountType, in cursor order, and
        // caches the count for getAllCount. Any failure, including a null cursor, is wrapped in
        // IOException and the cursor is closed in all cases.
        ArrayList<String> itemKeys = null;

        Cursor peopleCur = null;
        try {
            peopleCur = getContactsCursor();
            int contactListSize = peopleCur.getCount();
            itemKeys = new ArrayList<String>(contactListSize);

            if (!peopleCur.moveToFirst()) {
                return itemKeys;
            }

            // Reads exactly getCount rows, advancing after each read.
            for (int i = 0; i < contactListSize; ++i) {

                String contactId = peopleCur.getString(0);

                if (Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "Found item with key: " + contactId);
                }

                itemKeys.add(contactId);
                peopleCur.moveToNext();

            }

            allItemsCount = contactListSize;

        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (peopleCur != null) {
                peopleCur.close();
            }
        }

        return itemKeys;
    }

    /**
     * Returns the count cached by getAllKeys once it is set; otherwise it queries. A null cursor
     * makes getCount throw inside the try, which surfaces as IOException.
     */
    @Override
    public int getAllCount() throws IOException {

        int count = 0;
        if (Integer.MIN_VALUE != allItemsCount) {
            count = allItemsCount;
        } else {
            Cursor peopleCur = getContactsCursor();

            try {

                count = peopleCur.getCount();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot get all items keys: ", e);
                throw new IOException("Cannot get all items keys");
            } finally {
                if (peopleCur != null) {
                    peopleCur.close();
                }
            }
        }
        return count;
    }

    /**
     * This method refresh the source id and dirty flag for a list of contacts.
     *
     * @param itemStatusList -
     *            the list of status that needs to be updated
     */
    public void refreshSourceIdAndDirtyFlag(ArrayList<ItemStatus> itemStatusList) throws IOException {

        // Each status key must be a numeric raw contact id; a non-numeric key throws
        // NumberFormatException out of the loop, and updates queued since the last flush are then
        // not applied.
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Refreshing source id and dirty flag for groups of contacts");
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        long contactId;

        for (ItemStatus is : itemStatusList) {
            contactId = Long.parseLong(is.getKey());
            prepareSourceIdAndDirtyFlagOperation(contactId, operations);

            // Flushed at 419; commitBatch clears the list, so the loop keeps reusing the same list
            // object.
            if (operations.size() >= COMMIT_THRESHOLD) {
                commitBatch(CONTACTS_AUTHORITY, operations);
            }
        }

        if (operations.size() > 0) {
            commitBatch(CONTACTS_AUTHORITY, operations);
        }
    }

    /**
     * Unlike the context overload, failures surface as IOException. The list is cleared in both
     * outcomes, so a failed batch's operations are dropped rather than retried.
     */
    private void commitBatch(String authority, ArrayList<ContentProviderOperation> ops) throws IOException {
        try {
            resolver.applyBatch(authority, ops);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot set items status", e);
            throw new IOException("Cannot set items status");
        } finally {
            // to avoid OutOfMemoryException
            ops.clear();
        }
    }

    /**
     * This method is used to refresh the source id and the dirty flags. The
     * sourceid is formatted using a prefix followed by the contact id, and the
     * dirty flag is reset.
     */
    public void refreshSourceIdAndDirtyFlag(long contactId) {

        // Applied at once with a single resolver update, outside ops, so it does not wait for
        // commit.
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Refreshing source id and dirty flag for contact: " + contactId);
        }

        Uri uri = ContentUris.withAppendedId(RAW_CONTACT_URI, contactId);
        uri = addCallerIsSyncAdapterFlag(uri);
        ContentValues cv = new ContentValues();
        cv.put("sourceid", SOURCE_ID_PREFIX + contactId);
        cv.put("dirty", 0);
        resolver.update(uri, cv, null, null);
    }

    public void setPreferredFieldsSupported(boolean preferredFieldsSupported) {
        this.preferredFieldsSupported = preferredFieldsSupported;
    }

    public void setMultipleFieldsSupported(boolean multipleFieldsSupported) {
        this.multipleFieldsSupported = multipleFieldsSupported;
    }

    /**
     * Flushes the queue and returns newKeys; the list is not cleared here, so keys pile up across
     * commits until beginTransaction replaces it.
     */
    @Override
    public ArrayList<String> commit() throws IOException {
        commitSingleBatch();
        return newKeys;
    }

    /**
     * Helper routine to add a property.
     *
     * @param properties
     *            The properties vector to be added to.
     * @param propName
     *            Name of The property being added.
     * @param values
     *            values of The property being added
     * @param propParams
     *            parameters of the property being added
     */
    protected void addProperty(ArrayList<Property> properties,
                               String propName,
                               String[] values,
                               PropParam[] propParams) {
        // Delegates with no display name and maxOccur and maxSize 0.
        addProperty(properties, propName, values, propParams, null, 0, 0);
    }

    /**
     * Delegates with maxOccur and maxSize 0.
     */
    protected void addProperty(ArrayList<Property> properties,
                               String propName,
                               String[] values,
                               PropParam[] propParams,
                               String displayName) {
        addProperty(properties, propName, values, propParams, displayName, 0, 0);
    }

    /**
     * Delegates with no display name.
     */
    protected void addProperty(ArrayList<Property> properties,
                               String propName,
                               String[] values,
                               PropParam[] propParams,
                               int maxOccur,
                               int maxSize) {
        addProperty(properties, propName, values, propParams, null, maxOccur, maxSize);
    }

    /**
     * Null values or parameters become empty arrays, so Property always gets arrays; the second
     * constructor argument is passed as null.
     */
    protected void addProperty(ArrayList<Property> properties,
                               String propName,
                               String[] values,
                               PropParam[] propParams,
                               String displayName,
                               int maxOccur,
                               int maxSize) {
        String[] valuesArray = (values == null) ? new String[0] : values;

        PropParam[] props = (propParams == null) ? new PropParam[0] : propParams;
        properties.add(new Property(propName,
                null,
                maxOccur,
                maxSize,
                false,
                valuesArray,
                displayName,
                props));
    }

    /**
     * Reads every Data row of raw contact recId. With none, it fails only when the raw contact no
     * longer exists; a live raw contact without data rows returns with the builder untouched. The
     * cursor is closed here when it is empty, otherwise by loadFromCursor.
     */
    protected void loadAllFields(ContactProtos.ContactEntry.Builder builder, long recId, boolean isDownload,
            HashMap<String, List<Integer>> fieldsMap) throws IOException {

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Loading all fields for: " + recId);
        }

        Cursor dataCursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                "raw_contact_id" + "=" + recId, null, null);

        if (!dataCursor.moveToFirst()) {
            dataCursor.close();
            // no data rows: fail only if the raw contact itself is gone
            if (!exists(recId + "")) {
                throw new IOException("Cannot find person " + recId);
            }
        } else {
            loadFromCursor(builder, dataCursor, isDownload, fieldsMap);
        }
    }

    /**
     * Expects the cursor on its first row and closes it in finally, so callers must not use it
     * afterwards. Each row is dispatched by mimetype to a loader that fills the builder and
     * records the row in fieldsMap. Group mapping rows for this raw contact are gathered into
     * oldGMap first; each membership row removes its group, and leftovers are checked afterwards.
     * Any exception is rethrown as IOException.
     */
    protected void loadFromCursor(ContactProtos.ContactEntry.Builder builder, Cursor cursor, boolean isDownload,
            HashMap<String, List<Integer>> fieldsMap) throws IOException {
        Cursor mapCursor = null,
               groupCursor = null;

        try {
            Map<Integer, String> oldGMap = new HashMap<Integer, String>();
            // All rows belong to one raw contact, so the first row's raw_contact_id selects the
            // matching mapping rows.
            String currentRawContactId = cursor.getString(cursor.getColumnIndexOrThrow("raw_contact_id"));

            int groupId;
            String oldName;

            // Maps each previously mapped group id to its stored title for this raw contact.
            mapCursor = mContentResolver.query(CloudProvider.CONTENT_URI_MAPPING_GROUPS,
                    new String[]{"group_id", "group_title"},
                    "contact_id=?",
                    new String[]{currentRawContactId},
                    null);
            if (mapCursor != null && mapCursor.moveToFirst()) {
                do {
                    groupId = mapCursor.getInt(mapCursor.getColumnIndex("group_id"));
                    oldName = mapCursor.getString(mapCursor.getColumnIndex("group_title"));
                    oldGMap.put(groupId, oldName);
                } while (mapCursor.moveToNext());
            }
            // do/while because the caller has already moved the cursor to the first row.
            do {

                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));

                if (Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "Found a raw of type: " + mimeType);
                }

                if ("vnd.android.cursor.item/name".equals(mimeType)) {
                    loadNameField(builder, cursor, fieldsMap);
                } else if ("vnd.android.cursor.item/nickname".equals(mimeType)) {
                    loadNickNameField(builder, cursor, fieldsMap);
                } else if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                    // Each phone row adds one entry; several phone rows give several entries.
                    builder.addPhones(loadPhoneField(cursor, fieldsMap));
                } else if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
                    loadEmailField(builder, cursor, fieldsMap);
                } else if ("vnd.android.cursor.item/photo".equals(mimeType)) {
                    loadPhotoField(builder, cursor, fieldsMap);
                } else if ("vnd.android.cursor.item/organization".equals(mimeType)) {
                    // setOrg replaces the previous value, so with several organization rows the
                    // last one read wins.
                    builder.setOrg(loadOrganizationField(cursor, fieldsMap));
                } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {
                    builder.addAddresses(loadPostalAddressField(cursor, fieldsMap));
                } else if ("vnd.android.cursor.item/contact_event".equals(mimeType)) {
                    loadEventField(builder, cursor, fieldsMap);
                } else if ("vnd.android.cursor.item/im".equals(mimeType)) {
                    // loadImField may give null (this class loads no IM) and the builder refuses null
                    ContactProtos.OnlineMessageEntry im = loadImField(cursor, fieldsMap);
                    if (im != null) {
                        builder.addOnlinemessages(im);
                    }
                } else if ("vnd.android.cursor.item/note".equals(mimeType)) {
                    builder.addNotes(loadNoteField(cursor, fieldsMap));
                } else if ("vnd.android.cursor.item/website".equals(mimeType)) {
                    builder.addWebpages(loadWebsiteField(cursor, fieldsMap));
                } else if ("vnd.android.cursor.item/relation".equals(mimeType)) {
                    // relations are not loaded
                } else if ("vnd.android.cursor.item/group_membership".equals(mimeType)) {
                    loadGroupField(builder, cursor, isDownload, fieldsMap, oldGMap);
                } else if (AdditionalDataKinds.UID.CONTENT_ITEM_TYPE.equals(mimeType)
                        || AdditionalDataKinds.TimeZone.CONTENT_ITEM_TYPE.equals(mimeType)
                        || AdditionalDataKinds.Revision.CONTENT_ITEM_TYPE.equals(mimeType)
                        || AdditionalDataKinds.Geo.CONTENT_ITEM_TYPE.equals(mimeType)
                        || AdditionalDataKinds.Ext.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // additional kinds are not loaded
                }

                if (Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "loadFromCursor builder " + builder.toString());
                }

            } while (cursor.moveToNext());

            // groups left in the mapping whose group row no longer exists are reported as deleted
            if (oldGMap.size() != 0 && !isDownload) {
                ContactProtos.GroupEntry.Builder tribe;
                String title;
                Set<Map.Entry<Integer, String>> entrySet = oldGMap.entrySet();
                for (Map.Entry<Integer, String> entry : entrySet) {
                    title = entry.getValue();
                    // Mapping keys are ints; loadGroupField narrows the membership's group id the
                    // same way, so its removals match these keys.
                    int oldGroupId = entry.getKey();
                    tribe = ContactProtos.GroupEntry.newBuilder();
                    tribe.setLast(title);

                    try {
                        groupCursor = mContentResolver.query(ContactsContract.Groups.CONTENT_URI, null, "_id=? and deleted=?",
                                new String[]{String.valueOf(oldGroupId), Integer.toString(0)}, null);

                        // A group that still exists and is not deleted adds nothing here; only a
                        // missing or deleted group produces a DELETE tribe carrying the old title.
                        if (null == groupCursor || !groupCursor.moveToFirst()) {
                            tribe.setStatus(ContactProtos.GroupEntry.Status.DELETE);
                            builder.addTribe(tribe.build());
                        }
                    } finally {
                        if (groupCursor != null) {
                            groupCursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot load contact ", e);
            throw new IOException("Cannot load contact");
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (mapCursor != null) {
                mapCursor.close();
            }

            if (groupCursor != null) {
                groupCursor.close();
            }
        }
    }

    /**
     * Copies every supported part of the entry into contactDetailed in a fixed order; the birthday
     * goes through prepareEvent with type 3, which stores it as birthday. prepareGroup may also
     * create, rename or delete provider groups while doing so.
     */
    private void prepareAllFields(ContactProtos.ContactEntry contact, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactDetailed) {

        prepareName(contact.getName(), contactId, fieldsMap, contactDetailed);

        prepareNickname(contact.getName(), contactId, fieldsMap, contactDetailed);

        preparePhones(contact.getPhonesList(), contactId, fieldsMap, contactDetailed);

        prepareEmail(contact.getEmailsList(), contactId, fieldsMap, contactDetailed);

        prepareIm(contact.getOnlinemessagesList(), contactId, fieldsMap, contactDetailed);

        preparePhoto(contact.getPhoto(), contactId, fieldsMap, contactDetailed);

        prepareOrganization(contact.getOrg(), contactId, fieldsMap, contactDetailed);

        preparePostalAddress(contact.getAddressesList(), contactId, fieldsMap, contactDetailed);

        prepareEvent(contact.getBirthday(), contactId, 3, fieldsMap, contactDetailed);

        prepareNote(contact.getNotesList(), contactId, fieldsMap, contactDetailed);

        prepareWebsite(contact.getWebpagesList(), contactId, fieldsMap, contactDetailed);

        prepareGroup(contact.getTribeList(), contactId, fieldsMap, contactDetailed);

    }

    /**
     * Creates the list on first use, so one field id can hold several row ids: two unlabelled rows
     * with the same type share one id and both row ids are listed.
     */
    private void appendFieldId(HashMap<String, List<Integer>> fieldsMap, String fieldId, int rowId) {
        List<Integer> fieldIdList = fieldsMap.get(fieldId);
        if (fieldIdList == null) {
            fieldIdList = new ArrayList<Integer>();
            fieldsMap.put(fieldId, fieldIdList);
        }
        fieldIdList.add(Integer.valueOf(rowId));

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Appended fieldId " + rowId + " for " + fieldId);
        }

    }

    /**
     * Load the name field from a contact cursor.
     */
    protected void loadNameField(ContactProtos.ContactEntry.Builder builder, Cursor cursor,
            HashMap<String, List<Integer>> fieldsMap) {

        // Continues from the builder's current name, so parts from an earlier name row remain
        // unless this row overwrites them; if that builder is not initialized a new empty one is
        // used.
        ContactProtos.Name.Builder name = builder.getNameBuilder();
        if (!name.isInitialized()) {
            name = ContactProtos.Name.newBuilder();
        }

        // Columns read: data2 first, data5 middle, data3 last, data4 prefix, data6 suffix, data9
        // and data7 the two pinyin fields, which prepareName writes back as phonetic family and
        // phonetic given names.
        String value = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
        if (!StringUtil.isNullOrEmpty(value)) {
            name.setFirstName(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
        if (!StringUtil.isNullOrEmpty(value)) {
            name.setMiddleName(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
        if (!StringUtil.isNullOrEmpty(value)) {
            name.setLastName(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
        if (!StringUtil.isNullOrEmpty(value)) {
            name.setPrefix(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow("data6"));
        if (!StringUtil.isNullOrEmpty(value)) {
            name.setSuffix(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow("data9"));
        if (!StringUtil.isNullOrEmpty(value)) {
            name.setXsPinyin(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow("data7"));
        if (!StringUtil.isNullOrEmpty(value)) {
            name.setMzPinyin(value);
        }

        // The name is recorded under type 0 with no label, so it has a single field id.
        loadFieldToMap("vnd.android.cursor.item/name", Integer.valueOf(0), cursor, fieldsMap);

        builder.setName(name.build());

    }

    /**
     * Load the nickname field from the cursor
     */
    protected void loadNickNameField(ContactProtos.ContactEntry.Builder builder, Cursor cur,
            HashMap<String, List<Integer>> fieldsMap) {
        // Only logs; nickname rows add nothing to the entry and are not recorded in fieldsMap.
        Log.error(TAG_LOG, "Nickname fields are not supported");
    }

    /**
     * Load the phone field from a contact cursor
     */
    protected ContactProtos.PhoneEntry loadPhoneField(Cursor cur, HashMap<String, List<Integer>> fieldsMap) {

        // Builds one phone entry from the row: data1 number, data3 label, data2 provider type
        // code.
        ContactProtos.PhoneEntry.Builder phone = ContactProtos.PhoneEntry.newBuilder();

        String number = cur.getString(cur.getColumnIndexOrThrow("data1"));

        String label = cur.getString(cur.getColumnIndexOrThrow("data3"));
        int type = cur.getInt(cur.getColumnIndexOrThrow("data2"));

        phone.setValue(number);

        if (preferredFieldsSupported) {
            int primary = cur.getInt(cur.getColumnIndexOrThrow("is_primary"));
            phone.setIsPrimary(primary != 0);
        }

        ContactProtos.PhoneEntry.PhoneType phoneType = null;
        // Listed provider codes map to entry types; unlisted codes such as 6 or 8 become OTHER and
        // are logged. getPhoneType performs the reverse mapping by enum number.
        switch (type) {
            case 0:
                phoneType = ContactProtos.PhoneEntry.PhoneType.CUSTOM;
                break;
            case 1:
                phoneType = ContactProtos.PhoneEntry.PhoneType.HOME;
                break;
            case 2:
                phoneType = ContactProtos.PhoneEntry.PhoneType.MOBILE;
                break;
            case 3:
                phoneType = ContactProtos.PhoneEntry.PhoneType.WORK;
                break;
            case 4:
                phoneType = ContactProtos.PhoneEntry.PhoneType.WORKFAX;
                break;
            case 5:
                phoneType = ContactProtos.PhoneEntry.PhoneType.HOMEFAX;
                break;
            case 7:
                phoneType = ContactProtos.PhoneEntry.PhoneType.OTHER;
                break;
            case 9:
                phoneType = ContactProtos.PhoneEntry.PhoneType.CAR;
                break;
            case 11:
                phoneType = ContactProtos.PhoneEntry.PhoneType.ISDN;
                break;
            case 13:
                phoneType = ContactProtos.PhoneEntry.PhoneType.OTHERFAX;
                break;
            default:
                phoneType = ContactProtos.PhoneEntry.PhoneType.OTHER;
                if (Log.isLoggable(Log.ERROR)) {
                    Log.error(TAG_LOG, "Ignoring unknwon phone type: " + type);
                }
                break;
        }

        if (!StringUtil.isNullOrEmpty(label)) {
            phone.setLabel(label);
        }

        if (phoneType != null) {
            phone.setType(phoneType);
        }

        // The field id includes type and label: type 2 without a label gives the mimetype followed
        // by -2, while type 0 with label X gives the mimetype followed by -0-X.
        loadFieldToMap("vnd.android.cursor.item/phone_v2", Integer.valueOf(type), label, cur, fieldsMap);

        return phone.build();
    }

    /**
     * Load the email field from a contact cursor
     */
    protected void loadEmailField(ContactProtos.ContactEntry.Builder builder, Cursor cursor,
            HashMap<String, List<Integer>> fieldsMap) {

        String email = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
        // An empty address adds nothing, not even a fieldsMap entry.
        if (StringUtil.isNullOrEmpty(email)) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Ignoring null or empty email address");
            }
        } else {

            int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
            String label = cursor.getString(cursor.getColumnIndexOrThrow("data3"));

            ContactProtos.EmailEntry.Builder contactBuilder = ContactProtos.EmailEntry.newBuilder();
            contactBuilder.setValue(email);

            if (preferredFieldsSupported) {
                // the primary flag is read but not carried over
                cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
            }
            ContactProtos.EmailEntry.EmailType emailType = null;

            switch (type) {
                case 0:
                    emailType = ContactProtos.EmailEntry.EmailType.CUSTOM;
                    break;
                case 1:
                    emailType = ContactProtos.EmailEntry.EmailType.HOME;
                    break;
                case 2:
                    emailType = ContactProtos.EmailEntry.EmailType.WORK;
                    break;
                case 3:
                    emailType = ContactProtos.EmailEntry.EmailType.OTHER;
                    break;
                default:
                    emailType = ContactProtos.EmailEntry.EmailType.OTHER;
                    if (Log.isLoggable(Log.ERROR)) {
                        Log.error(TAG_LOG, "Ignoring unknown email type: " + type);
                    }
                    break;
            }

            if (!StringUtil.isNullOrEmpty(label)) {
                contactBuilder.setLabel(label);
            }

            if (emailType != null) {
                contactBuilder.setType(emailType);
            }
            // Recorded under type and label, in the same way as phones.
            loadFieldToMap("vnd.android.cursor.item/email_v2", Integer.valueOf(type), label, cursor, fieldsMap);

            builder.addEmails(contactBuilder.build());

        }

    }

    /**
     * Load the photo as a base64 value, with its detected image type as suffix.
     */
    protected void loadPhotoField(ContactProtos.ContactEntry.Builder builder, Cursor cur,
            HashMap<String, List<Integer>> fieldsMap) {

        // data15 holds the photo blob; a null blob leaves the entry without a photo and the row
        // unrecorded.
        byte[] data = cur.getBlob(cur.getColumnIndexOrThrow("data15"));

        if (data != null) {
            ContactProtos.PhotoEntry.Builder photo = ContactProtos.PhotoEntry.newBuilder();

            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "This contact has a photo associated");
                Log.trace(TAG_LOG, "ContactManager::loadPhotoField data.length = " + data.length);
            }

            // The detected MIME type string, or null when no known prefix matches, becomes the
            // photo suffix.
            String type = detectImageFormat(data);
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "Photo type: " + type);
            }
            // the image is sent base64 encoded
            photo.setValue(StringUtil.getUTF8String(Base64.encode(data)));
            photo.setSuffix(type);

            if (preferredFieldsSupported) {
                // the primary flag is read but not carried over
                cur.getInt(cur.getColumnIndexOrThrow("is_primary"));
            }

            loadFieldToMap("vnd.android.cursor.item/photo", Integer.valueOf(0), cur, fieldsMap);

            builder.setPhoto(photo.build());
        }
    }

    /**
     * Compares the leading bytes with four fixed signatures and returns the MIME type string of
     * the first one that matches, or null.
     */
    private String detectImageFormat(byte[] image) {
        final byte[] JPEG_PREFIX = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
        final byte[] PNG_PREFIX = {(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47};
        final byte[] GIF_PREFIX = {(byte) 0x47, (byte) 0x49, (byte) 0x46, (byte) 0x38};
        final byte[] BMP_PREFIX = {(byte) 0x42, (byte) 0x4D};

        String type = null;
        if (checkImagePrefix(image, BMP_PREFIX)) {
            type = "image/bmp";
        } else if (checkImagePrefix(image, JPEG_PREFIX)) {
            type = "image/jpeg";
        } else if (checkImagePrefix(image, PNG_PREFIX)) {
            type = "image/png";
        } else if (checkImagePrefix(image, GIF_PREFIX)) {
            type = "image/gif";
        }
        return type;
    }

    /**
     * True only when image starts with every byte of prefix: one image byte against a two-byte
     * prefix fails at i = 1, and an empty prefix gives true.
     */
    private boolean checkImagePrefix(byte[] image, byte[] prefix) {
        boolean result = true;
        if (image == null || prefix == null) {
            return false;
        }

        for (int i = 0; i < prefix.length; i++) {
            if (i >= image.length) {
                result = false;
                break;
            }
            result = result & (image[i] == prefix[i]);
        }

        return result;
    }

    /**
     * Load the organization field from the cursor
     *
     * @throws IOException
     */
    protected ContactProtos.Organization loadOrganizationField(Cursor cursor, HashMap<String, List<Integer>> fieldsMap)
            throws IOException {

        ContactProtos.Organization.Builder org = ContactProtos.Organization.newBuilder();

        // data2 is the organization type code; data1 company, data4 title and data5 department are
        // read only for code 1.
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));

        // only work organizations (type 1) are loaded
        if (1 == type) {
            String company = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
            if (!StringUtil.isNullOrEmpty(company)) {
                org.setCompany(company);
            }

            String title = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
            if (!StringUtil.isNullOrEmpty(title)) {
                org.setJobTitle(title);
            }

            String dept = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
            if (!StringUtil.isNullOrEmpty(dept)) {
                org.setDepartment(dept);
            }
        } else {
            if (Log.isLoggable(Log.INFO)) {
                Log.info(TAG_LOG, "Ignoring organization of type " + type);
            }
        }

        // The row is recorded for every type, including those that yield an empty organization.
        loadFieldToMap("vnd.android.cursor.item/organization", Integer.valueOf(0), cursor, fieldsMap);

        return org.build();

    }

    /**
     * Load the selected address field from the cursor
     */
    protected ContactProtos.AddressEntry loadPostalAddressField(Cursor cur, HashMap<String, List<Integer>> fieldsMap) {

        // Builds one address entry; the parts read are street data4, city data7, region data8,
        // postcode data9 and country data10, and empty parts stay unset.
        ContactProtos.AddressEntry.Builder address = ContactProtos.AddressEntry.newBuilder();

        ContactProtos.AddressExtend.Builder addrValue = ContactProtos.AddressExtend.newBuilder();

        if (preferredFieldsSupported) {
            // the primary flag is read but not carried over
            cur.getInt(cur.getColumnIndexOrThrow("is_primary"));
        }

        String city = cur.getString(cur.getColumnIndexOrThrow("data7"));
        if (!StringUtil.isNullOrEmpty(city)) {
            addrValue.setCity(city);
        }

        String country = cur.getString(cur.getColumnIndexOrThrow("data10"));
        if (!StringUtil.isNullOrEmpty(country)) {
            addrValue.setCountry(country);
        }

        String postCode = cur.getString(cur.getColumnIndexOrThrow("data9"));
        if (!StringUtil.isNullOrEmpty(postCode)) {
            addrValue.setPostcode(postCode);
        }

        String region = cur.getString(cur.getColumnIndexOrThrow("data8"));
        if (!StringUtil.isNullOrEmpty(region)) {
            addrValue.setState(region);
        }

        String street = cur.getString(cur.getColumnIndexOrThrow("data4"));
        if (!StringUtil.isNullOrEmpty(street)) {
            addrValue.setStreet(street);
        }

        address.setValue(addrValue.build());

        String label = cur.getString(cur.getColumnIndexOrThrow("data3"));
        int type = cur.getInt(cur.getColumnIndexOrThrow("data2"));
        ContactProtos.AddressEntry.AddressType addrType = null;

        // Provider codes 0 to 3 map to CUSTOM, HOME, WORK and OTHER; any other code is also stored
        // as OTHER.
        switch (type) {
            case 0:
                addrType = ContactProtos.AddressEntry.AddressType.CUSTOM;
                break;
            case 1:
                addrType = ContactProtos.AddressEntry.AddressType.HOME;
                break;
            case 2:
                addrType = ContactProtos.AddressEntry.AddressType.WORK;
                break;
            case 3:
                addrType = ContactProtos.AddressEntry.AddressType.OTHER;
                break;
            default:
                addrType = ContactProtos.AddressEntry.AddressType.OTHER;
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG_LOG, "Ignoring other address");
                }
                break;
        }

        if (!StringUtil.isNullOrEmpty(label)) {
            address.setLabel(label);
        }
        if (addrType != null) {
            address.setType(addrType);
        }

        loadFieldToMap("vnd.android.cursor.item/postal-address_v2", Integer.valueOf(type), label, cur, fieldsMap);

        return address.build();
    }

    /**
     * Load an event field from the cursor. Only birthdays are kept.
     */
    protected void loadEventField(ContactProtos.ContactEntry.Builder builder, Cursor cur,
            HashMap<String, List<Integer>> fieldsMap) {

        // Only type 3 is read, as birthday, matching the type prepareAllFields passes to
        // prepareEvent; other types are logged and neither loaded nor recorded in fieldsMap.
        int type = cur.getInt(cur.getColumnIndexOrThrow("data2"));

        String value = null;

        if (type == 3) {
            value = cur.getString(cur.getColumnIndexOrThrow("data1"));
        } else if (type == 1) {
            Log.error(TAG_LOG, "Ignoring ANNIVERSARY event type: " + type);
        } else {
            Log.error(TAG_LOG, "Ignoring unknown event type: " + type);
        }

        if (value != null) {
            builder.setBirthday(value);
            loadFieldToMap("vnd.android.cursor.item/contact_event", Integer.valueOf(type), cur, fieldsMap);
        }

    }

    /**
     * Load the IM field from the cursor
     */
    protected ContactProtos.OnlineMessageEntry loadImField(Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
        // Returns null for every row, so loadFromCursor adds no IM entry.
        Log.error(TAG_LOG, "IM fields are not supported");
        return null;
    }

    /**
     * Load from the cursor the note field and related infos.
     */
    protected String loadNoteField(Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
        // Line feeds are widened to CRLF here; prepareNote narrows CRLF and lone CR back to LF. A
        // null or empty note is returned unchanged.
        String note;
        note = cur.getString(cur.getColumnIndexOrThrow("data1"));
        if (!StringUtil.isNullOrEmpty(note)) {
            note = StringUtil.replaceAll(note, "\n", "\r\n");
        }
        loadFieldToMap("vnd.android.cursor.item/note", Integer.valueOf(0), cur, fieldsMap);
        return note;
    }

    /**
     * Load group field from the cursor.
     */
    protected void loadGroupField(ContactProtos.ContactEntry.Builder builder, Cursor cur, boolean isDownload,
            HashMap<String, List<Integer>> fieldsMap,
            Map<Integer, String> oldGMap) {
        // Outside download mode it builds a tribe for this membership: last is the mapping row's
        // mark, current is the group's present title. When the mapping row's title differs from
        // the current title, the status becomes UPDATE and the group id with its mark goes into
        // App's group mapping. Errors are only printed, and the row is recorded in fieldsMap in
        // both modes.
        Cursor mappingCursor = null;
        Cursor groupCursor = null;
        try {
            if (!isDownload) {
                String old_title = null; // title in the mapping table
                String old_mark = null;
                String current_title = null; // title in the groups table

                // data1 of a membership row is the row id of the group.
                long rowId = cur.getLong(cur.getColumnIndexOrThrow("data1"));
                // drop this group from the mapping entries still to be checked
                oldGMap.remove(Integer.valueOf((int) rowId));
                String contact_id = cur.getString(cur.getColumnIndexOrThrow("raw_contact_id"));

                mappingCursor = mContentResolver.query(CloudProvider.CONTENT_URI_MAPPING_GROUPS,
                        new String[]{"group_title", "mark"},
                        "contact_id=? and group_id=?",
                        new String[]{contact_id, String.valueOf(rowId)},
                        null);
                if (mappingCursor != null && mappingCursor.moveToFirst()) {
                    old_title = mappingCursor.getString(mappingCursor.getColumnIndex("group_title"));
                    old_mark = mappingCursor.getString(mappingCursor.getColumnIndex("mark"));
                }
                groupCursor = mContentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{"title"}, "_id=?",
                        new String[]{String.valueOf(rowId)}, null);
                if (groupCursor != null && groupCursor.moveToFirst()) {
                    current_title = groupCursor.getString(groupCursor.getColumnIndex("title"));
                }

                ContactProtos.GroupEntry.Builder group = ContactProtos.GroupEntry.newBuilder();
                if (!StringUtil.isNullOrEmpty(old_mark)) {
                    group.setLast(old_mark);
                }
                if (!StringUtil.isNullOrEmpty(current_title)) {
                    group.setCurrent(current_title);
                }
                // Example: mapping title A and current title B give UPDATE; with no mapping row
                // the title stays null and the status is left unset.
                if (!StringUtil.isNullOrEmpty(old_title) && !old_title.equals(current_title)) {
                    group.setStatus(ContactProtos.GroupEntry.Status.UPDATE);
                    HashMap<Long, String> groupMapping = App.getGroupMapping();
                    // The first mark recorded for a group id is kept; later ones are ignored.
                    if (!groupMapping.containsKey(rowId)) {
                        groupMapping.put(rowId, old_mark);
                    }
                }
                builder.addTribe(group.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mappingCursor != null) {
                mappingCursor.close();
            }
            if (groupCursor != null) {
                groupCursor.close();
            }
        }
        loadFieldToMap("vnd.android.cursor.item/group_membership", Integer.valueOf(0),
                cur,
                fieldsMap);
    }

    /**
     * Load website field from the cursor.
     */
    protected ContactProtos.WebPageEntry loadWebsiteField(Cursor cur, HashMap<String, List<Integer>> fieldsMap) {

        // Builds one website entry: data1 URL, data2 provider type code, data3 label.
        ContactProtos.WebPageEntry.Builder website = ContactProtos.WebPageEntry.newBuilder();

        String url = cur.getString(cur.getColumnIndexOrThrow("data1"));
        int type = cur.getInt(cur.getColumnIndexOrThrow("data2"));
        String label = cur.getString(cur.getColumnIndexOrThrow("data3"));

        website.setValue(url);

        if (preferredFieldsSupported) {
            // the primary flag is read but not carried over
            cur.getInt(cur.getColumnIndexOrThrow("is_primary"));
        }
        ContactProtos.WebPageEntry.WebPageType webtype = null;
        // Codes 0, 1, 2, 5 and 7 map to CUSTOM, HOME, BLOG, WORK and OTHER; other codes become
        // OTHER and are logged. prepareWebsite maps back by enum number.
        switch (type) {
            case 0:
                webtype = ContactProtos.WebPageEntry.WebPageType.CUSTOM;
                break;
            case 1:
                webtype = ContactProtos.WebPageEntry.WebPageType.HOME;
                break;
            case 2:
                webtype = ContactProtos.WebPageEntry.WebPageType.BLOG;
                break;
            case 5:
                webtype = ContactProtos.WebPageEntry.WebPageType.WORK;
                break;
            case 7:
                webtype = ContactProtos.WebPageEntry.WebPageType.OTHER;
                break;
            default:
                webtype = ContactProtos.WebPageEntry.WebPageType.OTHER;
                if (Log.isLoggable(Log.ERROR)) {
                    Log.error(TAG_LOG, "Ignoring unknown Website type: " + type);
                }
                break;
        }

        if (!StringUtil.isNullOrEmpty(label)) {
            website.setLabel(label);
        }
        if (webtype != null) {
            website.setType(webtype);
        }
        loadFieldToMap("vnd.android.cursor.item/website", Integer.valueOf(type), label, cur, fieldsMap);

        return website.build();
    }

    /**
     * Load relation field from the cursor.
     */
    protected void loadRelationField(Contact contact, Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
        // Only logs; the relation branch in loadFromCursor does not call it.
        Log.error(TAG_LOG, "Relation fields are not supported");
    }

    /**
     * If the adapter supports a custom field then this method should be
     * implemented by the extending class and implement the load of the custom
     * field
     *
     * @param mimetype
     * @param contact
     * @param cur
     */
    protected void loadCustomField(String mimetype, Contact contact, Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
    }

    /**
     * Shorthand with no label in the field id.
     */
    protected void loadFieldToMap(String mimeType, Object fieldType, Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
        loadFieldToMap(mimeType, fieldType, null, cur, fieldsMap);
    }

    /**
     * Does nothing when fieldsMap is null, as during add. With multipleFieldsSupported false only
     * the first row per field id is recorded, so later rows of the same kind, type and label are
     * not tracked.
     */
    protected void loadFieldToMap(String mimeType, Object fieldType, String fieldCustomValue, Cursor cur,
            HashMap<String, List<Integer>> fieldsMap) {
        if (fieldsMap != null) {
            String fieldId = createFieldId(new Object[]{mimeType, fieldType, fieldCustomValue});

            if (multipleFieldsSupported || fieldsMap.get(fieldId) == null) {
                int rowId = cur.getInt(cur.getColumnIndexOrThrow("_ID"));
                appendFieldId(fieldsMap, fieldId, rowId);
            }
        }
    }

    private boolean checkDate(String str) {
        // YYYYMMDD
        boolean flag = true;
        if (str.length() == 8) {
            try {
                Integer.parseInt(str);
            } catch (NumberFormatException e) {
                flag = false;
            }
        } else if (str.length() == 10) {
            // YYYY-MM-DD or YYYY/MM/DD
            if (((str.charAt(4) != '-') || (str.charAt(7) != '-')) && ((str.charAt(4) != '/') || (str.charAt(7) != '/'))) {
                flag = false;
            } else {
                try {
                    Integer.parseInt(str.substring(0, 4));
                    Integer.parseInt(str.substring(5, 7));
                    Integer.parseInt(str.substring(8, 10));
                } catch (NumberFormatException e) {
                    flag = false;
                }
            }
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * Picks the operation for one data field. With recorded rows, a multiple field (when
     * supported) queues deletes of all of them and gets an insert, and any other field gets an
     * update of its first row; with none recorded it gets an insert. raw_contact_id is the given
     * id, or for -1 a back reference to lastAddBackReferenceId. Callers add the mimetype and
     * values, then append the built operation.
     */
    protected ContentProviderOperation.Builder prepareBuilder(long contactId,
                                     String fieldId,
                                     HashMap<String, List<Integer>> fieldsMap,
                                     List<ContentProviderOperation> ops,
                                     boolean isMultipleField) {

        List<Integer> fieldIds = null;

        if (fieldsMap != null) {
            fieldIds = fieldsMap.get(fieldId);
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "Found " + fieldIds + " for " + fieldId);
            }
        }

        ContentProviderOperation.Builder builder = null;

        boolean isNewField = true;

        if (fieldIds != null && fieldIds.size() > 0) {
            if (isMultipleField && multipleFieldsSupported) {
                if (Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "This is a multiple field. prepareBuilder will delete old data");
                }
                // a multiple field is replaced by deleting the old rows and inserting new ones
                prepareRowDeletion(fieldIds, ops);
            } else { // only one value, must perform an update
                if (Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "prepareBuilder will perform an update");
                }
                isNewField = false;
                long fieldIndx = fieldIds.get(0).intValue(); // not a multiple field: update the first row
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, fieldIndx);
                builder = ContentProviderOperation.newUpdate(addCallerIsSyncAdapterFlag(uri));
            }
        }

        if (isNewField) {
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "prepareBuilder will perform an insert");
            }
            Uri uri = addCallerIsSyncAdapterFlag(ContactsContract.Data.CONTENT_URI);
            builder = ContentProviderOperation.newInsert(uri);
        }

        if (contactId != -1) {
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "Updating contact data: " + contactId);
            }
            builder = builder.withValue("raw_contact_id", contactId);
        } else {
            // the back reference points to the raw contact row created in the same batch
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "Inserting new contact data: " + lastAddBackReferenceId);
            }
            builder = builder.withValueBackReference("raw_contact_id", lastAddBackReferenceId);
        }

        return builder;
    }

    /**
     * Returns without changes when all seven parts are null or empty. The display name is built
     * only when the customization does not support display names; the name parts are copied in
     * both cases.
     */
    protected void prepareName(ContactProtos.Name name, long contactId, HashMap<String, List<Integer>> fieldsMap,
            ContactsDetailedItem contactsItem) {
        if (name != null) {
            String first = name.getFirstName();
            String middle = name.getMiddleName();
            String last = name.getLastName();
            String suffix = name.getSuffix();
            String prefix = name.getPrefix();
            String xsPinyin = name.getXsPinyin();
            String mzPinyin = name.getMzPinyin();

            String[] allFields = new String[]{first, middle, last, suffix, prefix, xsPinyin, mzPinyin};
            if (isNull(allFields) || isFieldEmpty(allFields)) {
                return;
            }

            StringBuffer displayN = new StringBuffer();

            // build the display name when the customization does not provide one
            if (!customization.isDisplayNameSupported()) {
                // English path example: prefix Dr, first X, last Y give Dr X Y. Otherwise parts
                // are joined without spaces in prefix, last, middle, first, suffix order, so last
                // Y and first X give YX, and only the prefix is followed by a space.
                boolean allEnglish = (Util.isAllEnglishCharacterDigital((first + middle + last + suffix + prefix).trim()));
                if (allEnglish) {
                    if (!StringUtil.isNullOrEmpty(prefix)) {
                        prefix = prefix.trim();
                        displayN.append(prefix + " ");
                    }
                    if (!StringUtil.isNullOrEmpty(first)) {
                        first = first.trim();
                        displayN.append(first + " ");
                    }
                    if (!StringUtil.isNullOrEmpty(middle)) {
                        middle = middle.trim();
                        displayN.append(middle + " ");
                    }
                    if (!StringUtil.isNullOrEmpty(last)) {
                        last = last.trim();
                        displayN.append(last + " ");
                    }
                    if (!StringUtil.isNullOrEmpty(suffix)) {
                        suffix = suffix.trim();
                        displayN.append(suffix);
                    }
                } else {
                    if (!StringUtil.isNullOrEmpty(prefix)) {
                        prefix = prefix.trim();
                        displayN.append(prefix + " ");
                    }
                    if (!StringUtil.isNullOrEmpty(last)) {
                        last = last.trim();
                        displayN.append(last);
                    }
                    if (!StringUtil.isNullOrEmpty(middle)) {
                        middle = middle.trim();
                        displayN.append(middle);
                    }
                    if (!StringUtil.isNullOrEmpty(first)) {
                        first = first.trim();
                        displayN.append(first);
                    }
                    if (!StringUtil.isNullOrEmpty(suffix)) {
                        suffix = suffix.trim();
                        displayN.append(suffix);
                    }
                }
                if (displayN.length() > 0) {
                    String displayName = displayN.toString().trim();
                    contactsItem.disPlayName = displayName;
                    contactsItem.name.DISPLAY_NAME = displayName;
                    // Each built display name is also appended to App.sbForCloudNames in single
                    // quotes followed by a comma.
                    App.sbForCloudNames.append("'" + displayName + "'" + ",");
                }
            }

            // Name parts arrive here trimmed only when the display name was built above.
            if (!StringUtil.isNullOrEmpty(first)) {
                contactsItem.name.GIVEN_NAME = first;
            }
            if (!StringUtil.isNullOrEmpty(middle)) {
                contactsItem.name.MIDDLE_NAME = middle;
            }
            if (!StringUtil.isNullOrEmpty(last)) {
                contactsItem.name.FAMILY_NAME = last;
            }
            if (!StringUtil.isNullOrEmpty(suffix)) {
                contactsItem.name.SUFFIX = suffix;
            }
            if (!StringUtil.isNullOrEmpty(prefix)) {
                contactsItem.name.PREFIX = prefix;
            }
            // The two pinyin fields are trimmed in every case before being stored as phonetic
            // given and family names.
            if (!StringUtil.isNullOrEmpty(mzPinyin)) {
                mzPinyin = mzPinyin.trim();
                contactsItem.name.PHONETIC_GIVEN_NAME = mzPinyin;
            }
            if (!StringUtil.isNullOrEmpty(xsPinyin)) {
                xsPinyin = xsPinyin.trim();
                contactsItem.name.PHONETIC_FAMILY_NAME = xsPinyin;
            }

        }
    }

    /**
     * Only logs; no nickname data reaches contactsDetailed.
     */
    protected void prepareNickname(ContactProtos.Name name, long contactId, HashMap<String, List<Integer>> fieldsMap,
            ContactsDetailedItem contactsDetailed) {
        Log.error(TAG_LOG, "Nickname fields are not supported");
    }

    /**
     * Numbers with a custom label go to customPhoneList with the label as name and the primary
     * flag; the rest go through addNewPhone with the mapped provider type. Unknown types (-1) and
     * empty numbers are skipped.
     */
    protected void preparePhones(List<ContactProtos.PhoneEntry> phones, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsDetailed) {

        String phone;
        StringBuffer labelCust;
        int type;

        for (ContactProtos.PhoneEntry phoneObj : phones) {
            phone = phoneObj.getValue();

            labelCust = new StringBuffer();
            type = getPhoneType(phoneObj, labelCust);

            // An empty buffer becomes null, so a custom-typed phone with an empty label goes to
            // addNewPhone with type 0.
            if (labelCust.length() == 0) {
                labelCust = null;
            }

            if (type == -1) {
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG_LOG, "Ignoring unknown phone number of type: " + type);
                }
            } else if (!StringUtil.isNullOrEmpty(phone)) {

                if (labelCust != null && labelCust.length() > 0) {

                    // labelled numbers go to the custom phone list
                    if (contactsDetailed.customPhoneList == null) {
                        contactsDetailed.customPhoneList = new ArrayList<ContactsDetailedItem.CustomPhone>();
                    }

                    ContactsDetailedItem.CustomPhone customPhone = new ContactsDetailedItem.CustomPhone();
                    customPhone.phoneName = labelCust.toString();
                    customPhone.phoneNum = phone;
                    int isPrimary = phoneObj.getIsPrimary() ? 1 : 0;
                    customPhone.isPrimary = isPrimary;
                    contactsDetailed.customPhoneList.add(customPhone);

                } else {
                    int isPrimary = phoneObj.getIsPrimary() ? 1 : 0;
                    contactsDetailed.addNewPhone(phone, isPrimary, EnumUtil.PhoneType.valueOf(type));
                }
            }
        }
    }

    /**
     * Maps the entry type's enum number to a provider type code, the reverse of the switch in
     * loadPhoneField: number 0 yields 2 and number 5 yields 13. Number 9 also copies the label
     * into customLabel and yields 0; any other number yields -1.
     */
    protected int getPhoneType(ContactProtos.PhoneEntry phone, StringBuffer customLabel) {

        ContactProtos.PhoneEntry.PhoneType phoneType = phone.getType();
        int type = -1;

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Getting phone type for: " + phoneType);
        }

        switch (phoneType.getNumber()) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 5;
                break;
            case 5:
                type = 13;
                break;
            case 6:
                type = 7;
                break;
            case 7:
                type = 9;
                break;
            case 8:
                type = 11;
                break;
            case 9:
                customLabel.append(phone.getLabel());
                type = 0;
                break;
            default:
                break;
        }

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Phone type mapped to: " + type);
        }

        return type;
    }

    /**
     * Maps enum numbers 0, 1 and 2 to provider codes 1, 2 and 3; number 3 yields 0 and takes the
     * entry's label, possibly empty, which sends the address to customEmailList. Empty addresses
     * are skipped.
     */
    protected void prepareEmail(List<ContactProtos.EmailEntry> emails, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsDetailed) {

        ContactProtos.EmailEntry.EmailType emailType = null;
        int type = -1;
        for (ContactProtos.EmailEntry email : emails) {
            String emailAdd = email.getValue();
            emailType = email.getType();
            String customLabel = null;

            switch (emailType.getNumber()) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 3;
                    break;
                case 3:
                    customLabel = email.getLabel();
                    type = 0;
                    break;
                default:
                    Log.info(TAG_LOG, "Ignoring email address " + emailType);
                    break;
            }

            if (StringUtil.isNullOrEmpty(emailAdd)) {
                continue;
            }

            if (type == -1) {
                continue;
            }

            if (customLabel != null) {

                if (contactsDetailed.customEmailList == null) {
                    contactsDetailed.customEmailList = new ArrayList<ContactsDetailedItem.CustomEmail>();
                }

                ContactsDetailedItem.CustomEmail customEmail = new ContactsDetailedItem.CustomEmail();
                customEmail.emailName = customLabel;
                customEmail.email = emailAdd;
                contactsDetailed.customEmailList.add(customEmail);
            } else {
                contactsDetailed.addNewEmail(emailAdd, EnumUtil.EmailType.valueOf(type));
            }
        }
    }

    /**
     * Maps each IM type's enum number to a provider code and adds it through addNewIm; enum number
     * 0 becomes 4 and number 4 becomes 0. Empty addresses are skipped.
     */
    protected void prepareIm(List<ContactProtos.OnlineMessageEntry> ims, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsDetailed) {

        int imType = -1;
        String imAddress;
        for (ContactProtos.OnlineMessageEntry im : ims) {
            imAddress = im.getValue();

            switch (im.getType().getNumber()) {
                case 0:
                    imType = 4;
                    break;
                case 1:
                    imType = 1;
                    break;
                case 2:
                    imType = 3;
                    break;
                case 3:
                    imType = 5;
                    break;
                case 4:
                    imType = 0;
                    break;
                case 5:
                    imType = 2;
                    break;
                case 6:
                    imType = 6;
                    break;
                case 7:
                    imType = 7;
                    break;
                default:
                    break;
            }

            if (StringUtil.isNullOrEmpty(imAddress)) {
                continue;
            }

            if (imType == -1) {
                continue;
            }

            contactsDetailed.addNewIm(imAddress, EnumUtil.ImType.valueOf(imType));
        }
    }

    /**
     * Decodes the base64 text that loadPhotoField produces back into bytes; an empty value leaves
     * photoData unset.
     */
    protected void preparePhoto(ContactProtos.PhotoEntry photo, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsDetailed) {

        if (photo != null) {

            String data = photo.getValue();
            byte[] photoBytes = null;

            if (!StringUtil.isNullOrEmpty(data)) {

                byte[] bytes = StringUtil.getUTF8Bytes(data);
                photoBytes = Base64.decode(bytes);
            }

            if (photoBytes != null) {
                contactsDetailed.photoData = photoBytes;
            }
        }
    }

    /**
     * Returns early when company, title and department are all empty; otherwise stores the
     * organization as a work organization, the only type loadOrganizationField reads.
     */
    protected void prepareOrganization(ContactProtos.Organization org, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsDetailed) {

        String company = org.getCompany();
        String dept = org.getDepartment();
        String title = org.getJobTitle();

        String allFields[] = new String[]{company, title, dept};

        if (isNull(allFields) || isFieldEmpty(allFields)) {
            return;
        }

        if (contactsDetailed.organizationItem == null) {
            contactsDetailed.organizationItem = new ContactsDetailedItem.OrganizationItem();
        }

        if (!StringUtil.isNullOrEmpty(company)) {
            contactsDetailed.organizationItem.company = company;
        }
        if (!StringUtil.isNullOrEmpty(title)) {
            contactsDetailed.organizationItem.title = title;
        }
        if (!StringUtil.isNullOrEmpty(dept)) {
            contactsDetailed.organizationItem.department = dept;
        }
        contactsDetailed.organizationItem.type = android.provider.ContactsContract.CommonDataKinds.Organization.TYPE_WORK;
    }

    /**
     * Maps enum numbers 0, 1 and 2 to provider codes 1, 2 and 3, and number 3 to 0 with the
     * entry's label as custom name. Addresses whose five parts are all empty are skipped, and the
     * street also fills formated_address.
     */
    protected void preparePostalAddress(List<ContactProtos.AddressEntry> addresses, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsDetailed) {

        String extAddress = null;
        ContactProtos.AddressEntry.AddressType addType;
        int type = -1;

        for (ContactProtos.AddressEntry address : addresses) {
            addType = address.getType();
            ContactProtos.AddressExtend value = address.getValue();

            String customLabel = null;
            if (value == null) {
                break;
            }

            String street = value.getStreet();
            String city = value.getCity();
            String region = value.getState();
            String pocode = value.getPostcode();
            String country = value.getCountry();

            switch (addType.getNumber()) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 3;
                    break;
                case 3:
                    type = 0;
                    customLabel = address.getLabel();
                    break;
                default:
                    break;
            }
            String allFields[] = new String[]{street, city, region,
                    pocode, country};

            if (isNull(allFields) || isFieldEmpty(allFields) || type == -1) {
                continue;
            }

            ContactsDetailedItem.AddressItem addressItem = new ContactsDetailedItem.AddressItem();
            if (!StringUtil.isNullOrEmpty(city)) {
                addressItem.city = city;
            }
            if (!StringUtil.isNullOrEmpty(country)) {
                addressItem.country = country;
            }
            if (!StringUtil.isNullOrEmpty(pocode)) {
                addressItem.postcode = pocode;
            }
            if (!StringUtil.isNullOrEmpty(region)) {
                addressItem.region = region;
            }
            if (!StringUtil.isNullOrEmpty(street)) {
                addressItem.street = street;
                addressItem.formated_address = street;
            }

            if (!StringUtil.isNullOrEmpty(customLabel)) {
                addressItem.customName = customLabel;
            }

            if (!StringUtil.isNullOrEmpty(extAddress)) {
                addressItem.neighborhood = extAddress;
            }
            addressItem.type = type;

            if (contactsDetailed.address == null) {
                contactsDetailed.address = new ArrayList<ContactsDetailedItem.AddressItem>();
            }
            contactsDetailed.address.add(addressItem);
        }
    }

    /**
     * Reformats an eight-character value containing no '-' by inserting dashes after the fourth
     * and sixth characters, so 12345678 becomes 1234-56-78; other values are kept as they are.
     * Type 1 goes to anniversary and type 3 to birthday; other types are dropped.
     */
    protected void prepareEvent(String value, long contactId, int type, HashMap<String, List<Integer>> fieldsMap,
            ContactsDetailedItem contactsDetailed) {

        final String strValue = value;

        if (!StringUtil.isNullOrEmpty(strValue)) {
            String formatted = strValue;

            // YYYYMMDD becomes YYYY-MM-DD
            if (-1 == strValue.indexOf("-") && strValue.length() == 8) {
                StringBuffer bDate = new StringBuffer(10);
                bDate.append(strValue.substring(0, 4)).append("-");
                bDate.append(strValue.substring(4, 6)).append("-");
                bDate.append(strValue.substring(6));
                formatted = bDate.toString();
            }

            if (type == 1) {
                contactsDetailed.anniversary = formatted;
            } else if (type == 3) {
                contactsDetailed.birthday = formatted;
            }
        }
    }

    /**
     * Each non-empty note is added with its line breaks normalized: a\r\nb\rc becomes a\nb\nc.
     * CRLF has to be replaced before lone CR, since the other order would turn each CRLF into two
     * line feeds.
     */
    protected void prepareNote(List<String> notes, long contactId, HashMap<String, List<Integer>> fieldsMap,
            ContactsDetailedItem contactsDetailed) {

        if (notes != null) {

            for (String note : notes) {
                if (!StringUtil.isNullOrEmpty(note)) {
                    String field = note;
                    field = StringUtil.replaceAll(field, "\r\n", "\n");
                    field = StringUtil.replaceAll(field, "\r", "\n");

                    if (contactsDetailed.note == null) {
                        contactsDetailed.note = new ArrayList<String>();
                    }
                    contactsDetailed.note.add(field);
                }
            }
        }
    }

    /**
     * Maps enum numbers 0 to 3 to provider codes 1, 2, 5 and 7; number 4 yields 0 and takes the
     * entry's label. A non-empty label sends the URL to customWebSiteList, otherwise it goes
     * through addNewWebSite with the code.
     */
    protected void prepareWebsite(List<ContactProtos.WebPageEntry> websites, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsDetailed) {

        int type = -1;
        ContactProtos.WebPageEntry.WebPageType webPageType;
        String url;

        for (ContactProtos.WebPageEntry website : websites) {
            webPageType = website.getType();
            url = website.getValue();
            String customeLabel = null;

            switch (webPageType.getNumber()) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 5;
                    break;
                case 3:
                    type = 7;
                    break;
                case 4:
                    type = 0;
                    customeLabel = website.getLabel();
                    break;
                default:
                    break;
            }
            if (type == -1) {
                continue;
            }

            if (!StringUtil.isNullOrEmpty(customeLabel)) {
                if (contactsDetailed.customWebSiteList == null) {
                    contactsDetailed.customWebSiteList = new ArrayList<ContactsDetailedItem.CustomWebSite>();
                }

                ContactsDetailedItem.CustomWebSite cw = new ContactsDetailedItem.CustomWebSite();
                cw.webSiteName = customeLabel;
                cw.webSite = url;
                contactsDetailed.customWebSiteList.add(cw);
            } else {
                contactsDetailed.addNewWebSite(url, type);
            }

        }

    }

    /**
     * Adds an operation inserting a group membership row.
     *
     * @param contactId
     *            id of the raw contact
     * @param newGroupRowId
     *            id of the group the contact joins
     */
    private void insertGroupItem(long contactId, long newGroupRowId, List<ContentProviderOperation> ops) {

        ContentProviderOperation.Builder builder = prepareBuilder(contactId, "", null, ops, true);
        builder = builder.withValue("mimetype", "vnd.android.cursor.item/group_membership");
        ContentProviderOperation operation = builder.withValue(
                "data1", newGroupRowId)
                .build();
        ops.add(operation);
    }

    /**
     * Finds the group id through the mapping row whose mark equals oldOne. OP_UPDATE with a found
     * id renames that group to newOne, OP_DELETE deletes a found group, and both then return. Any
     * other code, and OP_UPDATE without a mapping row, goes on to make sure a non-deleted group
     * titled newOne exists, inserting one when none does. Exceptions are printed and swallowed.
     */
    private void groupMaintain(int OPCode, String oldOne, String newOne) {
        final Uri group_uri = ContactsContract.Groups.CONTENT_URI;
        Uri maps = CloudProvider.CONTENT_URI_MAPPING_GROUPS;
        long gId = -1;
        Cursor mappingCursor = null;
        Cursor groupCursor = null;

        try {
            mappingCursor = mContentResolver.query(maps,
                    new String[]{"group_id"},
                    "mark=?",
                    new String[]{oldOne},
                    null);

            if (mappingCursor != null) {
                if (mappingCursor.moveToFirst()) {
                    gId = mappingCursor.getLong(mappingCursor.getColumnIndex("group_id"));
                }
            }

            switch (OPCode) {
                case OP_UPDATE: // update
                    if (-1 == gId) {
                        // No mapping row: break leaves the switch, and the code below creates the
                        // group by title if needed.
                        break;
                    }
                    Uri uri = ContentUris.withAppendedId(group_uri, gId);
                    ContentValues v = new ContentValues();
                    v.put("title", newOne);
                    mContentResolver.update(uri, v, null, null);
                    return;
                case OP_DELETE: // delete
                    if (-1 != gId) {
                        Uri utemp = ContentUris.withAppendedId(group_uri, gId);
                        Uri gUri = addCallerIsSyncAdapterFlag(utemp);
                        mContentResolver.delete(gUri, null, null);
                    }
                    return;
                default:
                    break;
            }

            groupCursor = mContentResolver.query(group_uri
                    , new String[]{"_id"}
                    , "title=? and deleted=?"
                    , new String[]{newOne, Integer.toString(0)}
                    , null
            );

            if (groupCursor == null || !groupCursor.moveToFirst()) {
                // The new group is created under a fixed device account name and type.
                ContentValues values = new ContentValues();
                values.put("account_name", "oppo");
                values.put("account_type", "com.oppo.contacts.device");
                values.put("title", newOne);
                mContentResolver.insert(group_uri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mappingCursor != null) {
                mappingCursor.close();
            }

            if (groupCursor != null) {
                groupCursor.close();
            }
        }
    }

    /**
     * For each tribe it applies the change to provider groups through groupMaintain, then looks up
     * the non-deleted group with the current title and adds its id to the contact, except for
     * deletes. For updates, the id and previous title go into App's group mapping once. Errors are
     * printed and the remaining tribes are skipped.
     */
    protected void prepareGroup(List<ContactProtos.GroupEntry> groups, long contactId,
            HashMap<String, List<Integer>> fieldsMap, ContactsDetailedItem contactsItem) {

        final Uri group_uri = ContactsContract.Groups.CONTENT_URI;
        Cursor mCursor = null;
        try {
            String oldTitle;
            String newTitle;
            ContactProtos.GroupEntry.Status status;
            for (ContactProtos.GroupEntry group : groups) {
                status = group.getStatus();
                oldTitle = group.getLast();
                newTitle = group.getCurrent();

                // 0 = unchanged, 1 = update, 2 = delete
                int op = 0;
                // Status mapping: DELETE gives OP_DELETE, UPDATE gives OP_UPDATE, and any other
                // status gives 0.
                if (ContactProtos.GroupEntry.Status.DELETE == status) {
                    op = OP_DELETE;
                } else if (ContactProtos.GroupEntry.Status.UPDATE == status) {
                    op = OP_UPDATE;
                } else {
                    op = 0;
                }

                if ((OP_DELETE == op && StringUtil.isNullOrEmpty(oldTitle))
                        || (OP_DELETE != op && StringUtil.isNullOrEmpty(newTitle))) {
                    // skip entries without the title the operation needs
                    continue;
                }

                groupMaintain(op, oldTitle, newTitle);

                long gId = -1;

                // After a rename or creation above, this finds the group by its current title; it
                // also runs for deletes, but the result is then not used.
                mCursor = mContentResolver.query(group_uri
                        , new String[]{"_id"}
                        , "title=? and deleted=?"
                        , new String[]{newTitle, Integer.toString(0)}
                        , null);

                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        gId = mCursor.getLong(mCursor.getColumnIndex("_id"));
                    }
                    mCursor.close();
                }

                if (-1 != gId && OP_DELETE != op) {
                    contactsItem.addGroupRowId(String.valueOf(gId));

                    if (OP_UPDATE == op) {
                        HashMap<Long, String> groupMapping = App.getGroupMapping();
                        if (!groupMapping.containsKey(gId)) {
                            groupMapping.put(gId, oldTitle);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Uses contact.getId as raw contact id. A null value does nothing; an empty value deletes the
     * rows recorded under the relation field id for this type; any other value writes one
     * non-multiple row with the value in data1 and the type in data2.
     */
    protected void prepareRelation(Contact contact, String field, int type, HashMap<String, List<Integer>> fieldsMap,
            List<ContentProviderOperation> ops) {

        String fieldId = createFieldId("vnd.android.cursor.item/relation", type);

        if (field != null) {
            if ("".equals(field)) {
                // empty values mean delete
                if (fieldsMap != null) {
                    List<Integer> fieldIds = fieldsMap.get(fieldId);
                    prepareRowDeletion(fieldIds, ops);
                }
            } else {
                ContentProviderOperation.Builder rawBuilder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
                rawBuilder = rawBuilder.withValue("mimetype", "vnd.android.cursor.item/relation");
                rawBuilder = rawBuilder.withValue("data1", field);
                rawBuilder = rawBuilder.withValue("data2", type);
                ops.add(rawBuilder.build());
            }
        }
    }

    /**
     * Same pattern as prepareRelation for any single-column field: null skips, empty deletes the
     * rows recorded for mimeType with this type, and any other value writes one non-multiple row
     * with the value in dataField.
     */
    protected void prepareSimpleStringField(String field, String mimeType, int type, String dataField, Contact contact,
            HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {

        String fieldId = createFieldId(mimeType, type);
        if (field == null) return;
        if ("".equals(field)) {
            // empty values mean delete
            if (fieldsMap != null) {
                List<Integer> fieldIds = fieldsMap.get(fieldId);
                prepareRowDeletion(fieldIds, ops);
            }
        } else {
            ContentProviderOperation.Builder rawBuilder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
            rawBuilder = rawBuilder.withValue("mimetype", mimeType);
            rawBuilder = rawBuilder.withValue(dataField, field);
            ops.add(rawBuilder.build());
        }
    }

    /**
     * The field id is keyed by the extension name, so each name has its own row. Only the empty
     * string means delete; a null value takes the write branch.
     */
    protected void prepareExtField(Contact contact, String name, String value, HashMap<String, List<Integer>> fieldsMap,
            List<ContentProviderOperation> ops) {
        String extFieldId = createFieldId(AdditionalDataKinds.Ext.CONTENT_ITEM_TYPE, name);

        if ("".equals(value)) {
            // empty values mean delete
            if (fieldsMap != null) {
                List<Integer> fieldIds = fieldsMap.get(extFieldId);
                prepareRowDeletion(fieldIds, ops);
            }
        } else {
            ContentProviderOperation.Builder rawBuilder = prepareBuilder(contact.getId(), extFieldId, fieldsMap, ops, false);
            rawBuilder = rawBuilder.withValue("mimetype", AdditionalDataKinds.Ext.CONTENT_ITEM_TYPE);
            rawBuilder = rawBuilder.withValue(AdditionalDataKinds.Ext.KEY, name);
            rawBuilder = rawBuilder.withValue(AdditionalDataKinds.Ext.VALUE, value);
            ops.add(rawBuilder.build());
        }
    }

    /**
     * Empty hook; subclasses that write extra fields can fill ops here.
     */
    protected void prepareCustomFields(Contact contact, HashMap<String, List<Integer>> fieldsMap,
            List<ContentProviderOperation> ops) {
    }

    /**
     * The type becomes text, so type 3 gives the mimetype followed by -3.
     */
    protected String createFieldId(String mimeType, int type) {
        return createFieldId(mimeType, Integer.toString(type));
    }

    protected String createFieldId(String mimeType, String type) {
        return createFieldId(new String[]{mimeType, type});
    }

    /**
     * Joins the non-null values with '-' in order. A null first value adds no text but later
     * values still get a leading '-': {mime, 2, null} gives mime-2, {null, x} gives -x, and a null
     * or empty array gives the empty string.
     */
    protected String createFieldId(Object values[]) {

        String res = "";

        if (values == null || values.length == 0) {
            return res;
        }

        StringBuffer buf = new StringBuffer();

        if (values[0] != null) {
            buf.append(values[0].toString());
        }

        for (int i = 1; i < values.length; i++) {
            if (values[i] != null) {
                buf.append("-").append(values[i].toString());
            }
        }
        res = buf.toString();

        return res;
    }

    /**
     * True when every entry is null or empty, stopping at the first non-empty one; an empty array
     * gives true.
     */
    private boolean isFieldEmpty(String[] fields) {

        boolean result = true;

        for (int i = 0; i < fields.length; i++) {
            final String field = fields[i];
            if (!StringUtil.isNullOrEmpty(field)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * True only when every entry is null; an empty array gives true.
     */
    private boolean isNull(Object[] fields) {

        boolean result = true;

        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Deletes all rows whose field id contains the given mimetype.
     *
     * @param mimeType
     * @param fieldsMap
     * @param ops
     */
    protected void preparefieldsDeletion(String mimeType, HashMap<String, List<Integer>> fieldsMap,
            List<ContentProviderOperation> ops) {

        if (fieldsMap != null && !fieldsMap.isEmpty()) {
            Set<String> fieldIdsKeys = fieldsMap.keySet();
            List<Integer> deleteFieldIds = new ArrayList<Integer>();

            for (String fieldId : fieldIdsKeys) {
                // Substring match, so one mimetype collects ids built with any type and label,
                // such as mime-2 and mime-0-X.
                if (fieldId.indexOf(mimeType) != -1) {
                    deleteFieldIds.addAll(fieldsMap.get(fieldId));
                }
            }
            prepareRowDeletion(deleteFieldIds, ops);
        }
    }

    /**
     * A null list adds nothing; each id becomes one delete of its Data row, flagged as sync
     * adapter when enabled.
     */
    protected void prepareRowDeletion(List<Integer> fieldIds, List<ContentProviderOperation> ops) {

        if (fieldIds != null) {

            for (int fieldIndx : fieldIds) {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, fieldIndx);
                uri = addCallerIsSyncAdapterFlag(uri);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
                ops.add(builder.build());
            }
        }
    }

    /**
     * This method adds to the uri the caller_is_syncadapter flag. This is
     * needed in order to perform this operation as sync adapter
     *
     * @param uri
     * @return
     */
    protected Uri addCallerIsSyncAdapterFlag(Uri uri) {

        // With the flag on, the URI gains the query parameter caller_is_syncadapter=true; with it
        // off the URI is returned unchanged.
        if (callerIsSyncAdapter) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("caller_is_syncadapter", "true");
            uri = builder.build();
        }

        return uri;
    }

    protected Cursor getContactsCursor() {
        // Returns a cursor over _id of raw contacts that are not deleted and belong to
        // accountType; the caller has to close it, and it may be null.
        String[] cols = new String[]{"_id"};

        StringBuffer whereClause = new StringBuffer();
        whereClause.append("deleted").
                append("=").append("0").
                append(" AND ").
                append("account_type").append("='").append(accountType).append("'");

        Cursor peopleCur = resolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                cols,
                whereClause.toString(), null, null
        );

        return peopleCur;
    }

    /**
     * Maps a vcard property to the server fields that are reported as
     * supported.
     *
     * @param property the property extracted from the vcard
     */
    @Override
    protected void deriveFieldFromProperty(Property property, ArrayList<String> supportedFields,
            boolean includeBasicProperty) {

        // PHOTO is added directly; BEGIN, END and VERSION add nothing; TEL and EMAIL are delegated
        // with includeBasicProperty false; everything else is delegated with the caller's flag.
        if ("PHOTO".equals(property.getPropName())) {
            supportedFields.add("PHOTO");
        } else {

            if ("BEGIN".equals(property.getPropName())
                    || "END".equals(property.getPropName())
                    || "VERSION".equals(property.getPropName())) {
                // structural properties are ignored
            } else if ("TEL".equals(property.getPropName())) {
                super.deriveFieldFromProperty(property, supportedFields, false);
            } else if ("EMAIL".equals(property.getPropName())) {
                super.deriveFieldFromProperty(property, supportedFields, false);
            } else {
                super.deriveFieldFromProperty(property, supportedFields, includeBasicProperty);
            }
        }
    }

    public void deriveMapingGroups() throws IOException {
        // Inserts one row into the group mapping table, with contact_id and group_id -1 and an
        // empty group title, through the inherited resolver.
        ContentValues mValues = new ContentValues();
        mValues.put("contact_id", -1);
        mValues.put("group_id", -1);
        mValues.put("group_title", "");
        resolver.insert(CloudProvider.CONTENT_URI_MAPPING_GROUPS, mValues);
    }

    /**
     * Queued counterpart of refreshSourceIdAndDirtyFlag(long): appends the same update to ops
     * instead of applying it.
     */
    private void prepareSourceIdAndDirtyFlagOperation(long contactId, ArrayList<ContentProviderOperation> ops) {

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "prepare source id and dirty flag for contact: " + contactId);
        }

        Uri uri = ContentUris.withAppendedId(RAW_CONTACT_URI, contactId);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(addCallerIsSyncAdapterFlag(uri));
        builder.withValue("sourceid", SOURCE_ID_PREFIX + contactId);
        builder.withValue("dirty", 0);
        ops.add(builder.build());
    }

    /**
     * Appends the raw contact delete to ops; the caller decides when ops is flushed.
     */
    private void prepareHardDelete(long contactId) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Preparing to hard delete contact: " + contactId);
        }

        Uri uri = addCallerIsSyncAdapterFlag(RAW_CONTACT_URI);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, contactId));
        ops.add(builder.build());
    }

    /**
     * Applies ops as one batch, then reads the result at each position in rawContactIdx: a null
     * URI adds an empty key, otherwise the parsed id is added to newKeys and, in sync adapter
     * mode, queued for a second batch that resets sourceid and dirty. Any failure becomes
     * IOException. ops and rawContactIdx are cleared in every case, so a failed batch's operations
     * are lost.
     */
    private void commitSingleBatch() throws IOException {

        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "commitSingleBatch " + ops.size());
        }

        if (500 <= ops.size()) {
            Log.trace(TAG_LOG, "commitSingleBatch " + ops.size());
        }

        try {

            if (ops.size() > 0) {
                ContentProviderResult results[] = resolver.applyBatch(CONTACTS_AUTHORITY, ops);

                // now reset the dirty flag and the source id of the new contacts
                ArrayList<ContentProviderOperation> sourceIdOps = new ArrayList<ContentProviderOperation>();
                int idx;
                long contactId;
                for (int i = 0; i < rawContactIdx.size(); ++i) {
                    idx = rawContactIdx.get(i);

                    // Example: rawContactIdx [0, 5] reads results[0] and results[5]; a result URI
                    // ending in 17 adds the key 17.
                    if (results[idx].uri == null) {

                        if (Log.isLoggable(Log.INFO)) {
                            Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
                        }

                        newKeys.add("");
                    } else {
                        contactId = ContentUris.parseId(results[idx].uri);
                        if (Log.isLoggable(Log.TRACE)) {
                            Log.trace(TAG_LOG, "The new contact has id: " + contactId);
                        }

                        if (callerIsSyncAdapter) {
                            prepareSourceIdAndDirtyFlagOperation(contactId, sourceIdOps);
                        }

                        newKeys.add(contactId + "");
                    }
                }

                if (sourceIdOps.size() > 0) {
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug(TAG_LOG, "Clearing dirty flag " + callerIsSyncAdapter);
                    }

                    resolver.applyBatch(CONTACTS_AUTHORITY, sourceIdOps);
                }
            }

        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot commit to database", e);
            throw new IOException("Cannot create contact in db");
        } finally {
            ops.clear();
            rawContactIdx.clear();
        }
    }

    /**
     * Sets the starred column of aggregate contact contact_id in the Contacts table to the given
     * flag, right away rather than through ops.
     */
    private void addOrRemoveStarredContact(long contact_id, boolean isStarred) {
        ContentValues values = new ContentValues();
        values.put("starred", Boolean.valueOf(isStarred));
        resolver.update(ContactsContract.Contacts.CONTENT_URI, values, "_id = ? ", new String[]{Long.toString(contact_id)});
    }
}
