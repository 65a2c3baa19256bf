package com.nearme.sync.source;

import android.content.ContentResolver;
import android.content.Context;

import com.nearme.syncml.protocol.Property;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one kind of item (T) of an Android content provider for a sync source. The items belong to the
 * device account type; keys are the provider's row ids as strings.
 */
public abstract class AbstractDataManager<T> {

    protected Context context;
    protected ContentResolver resolver;
    protected String accountType;

    public AbstractDataManager(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        // the phone's own contacts, as the rest of the app names them
        this.accountType = "com.oppo.contacts.device";
    }

    public abstract void beginTransaction();

    protected abstract String getAuthority();

    public abstract T load(String key) throws IOException;

    public abstract boolean merge() throws IOException;

    public abstract String add(T item) throws IOException;

    public abstract void update(String key, T item) throws IOException;

    public abstract void delete(String key) throws IOException;

    public abstract void deleteAll() throws IOException;

    public abstract boolean exists(String key);

    public abstract List<String> getAllKeys() throws IOException;

    public abstract int getAllCount() throws IOException;

    public abstract List<String> commit() throws IOException;

    /**
     * Adds to supportedFields the fields a device property stands for: the bare property name when
     * includeBasicProperty, and "NAME;VALUE" for each of its values (e.g. "TEL;HOME").
     */
    protected void deriveFieldFromProperty(Property property, ArrayList<String> supportedFields,
            boolean includeBasicProperty) {
        String name = property.getPropName();
        if (includeBasicProperty) {
            supportedFields.add(name);
        }
        for (String value : property.getValEnums()) {
            supportedFields.add(name + ";" + value);
        }
    }
}
