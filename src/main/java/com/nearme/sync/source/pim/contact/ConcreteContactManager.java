package com.nearme.sync.source.pim.contact;

import android.content.Context;
import android.database.Cursor;

import com.nearme.pim.model.ContactProtos;

import java.util.HashMap;
import java.util.List;

/**
 * The contact manager of the device account's contacts.
 */
public class ConcreteContactManager extends ContactManager {

    /** The cloud's IM type of each Android IM protocol (AIM, MSN, Yahoo, Skype, QQ, Google Talk, ICQ, Jabber). */
    private static final int[] IM_TYPES = {4, 1, 5, 2, 0, 3, 6, 7};

    public ConcreteContactManager(Context context) {
        super(context);
    }

    public ConcreteContactManager(Context context, boolean callerIsSyncAdapter) {
        super(context, callerIsSyncAdapter);
    }

    /**
     * The IM address with its type, the reverse of prepareIm; null for a custom protocol or no address.
     */
    @Override
    protected ContactProtos.OnlineMessageEntry loadImField(Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
        String address = cur.getString(cur.getColumnIndexOrThrow("data1"));
        int protocol = cur.getColumnIndexOrThrow("data5");
        if (address == null || cur.isNull(protocol) || cur.getInt(protocol) < 0
                || cur.getInt(protocol) >= IM_TYPES.length) {
            return null;
        }
        return ContactProtos.OnlineMessageEntry.newBuilder().setValue(address)
                .setType(ContactProtos.OnlineMessageEntry.OnlineMessageType.valueOf(IM_TYPES[cur.getInt(protocol)]))
                .build();
    }
}
