// Part of the cloud stand-in: the contacts endpoints (JSON for counts and history, protobuf for restore and upload).
package com.nearme.sync.host;

import com.nearme.pim.model.ContactProtos;
import com.nearme.pim.model.ContactSyncProto;
import com.nearme.pim.model.TimeMachineRequestProto;
import com.nearme.pim.model.TimeMachineResponseProto;
import com.nearme.sync.host.CloudServer.Backup;
import com.nearme.sync.host.CloudServer.Fail;
import com.nearme.sync.host.CloudServer.Session;
import com.nearme.sync.host.CloudServer.User;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactsCloud {

    private static final int PAGE = 20;

    private final CloudServer cloud;

    ContactsCloud(CloudServer cloud) {
        this.cloud = cloud;
    }

    byte[] handle(String op, String sessionId, byte[] body, boolean proto) throws Exception {
        switch (op) {
            case "backdown":
                return restorePage(sessionId, TimeMachineRequestProto.TimeMachineRequest.parseFrom(body), true);
            case "sync":
                return sync(ContactSyncProto.ContactSyncRequest.parseFrom(body));
            case "time":
                if (proto) {
                    return restorePage(sessionId, TimeMachineRequestProto.TimeMachineRequest.parseFrom(body), false);
                }
                break;
            case "feedback":
            case "userinfo":
            case "count":
                break;
            default:
                throw new Fail(404);
        }
        JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String token = req.optString("token");
        User user = cloud.user(token);
        JSONObject out = new JSONObject();
        if ("feedback".equals(op)) {
            user.feedback.add(req.getString("content"));
            out.put("result", 0);
        } else if ("userinfo".equals(op)) {
            out.put("name", user.name).put("imagecontent", "");
        } else if ("count".equals(op)) {
            Backup latest = latest(user);
            out.put("count", latest == null ? 0 : latest.contacts.size()).put("last", latest == null ? 0 : latest.time);
        } else if (req.has("page")) {
            out = browse(user, session(sessionId, token), req);
        } else {
            out = history(user);
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The newest five backup records, newest first, as many as the history screen has rows; 204 when there is none. */
    private static JSONObject history(User user) throws Exception {
        if (user.backups.isEmpty()) {
            throw new Fail(204);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray list = new JSONArray();
        for (int i = user.backups.size() - 1; i >= Math.max(0, user.backups.size() - 5); i--) {
            Backup backup = user.backups.get(i);
            list.put(new JSONObject().put("recordid", String.valueOf(backup.time))
                    .put("create_time", format.format(new Date(backup.time)))
                    .put("mobile", backup.mobile == null ? "" : backup.mobile).put("size", backup.contacts.size()));
        }
        return new JSONObject().put("recordList", list);
    }

    /** One page of one record's contacts as name and first phone. */
    private static JSONObject browse(User user, Session session, JSONObject req) throws Exception {
        Backup backup = record(user, req.getString("recordid"));
        int page = req.getInt("page");
        JSONArray list = new JSONArray();
        for (ContactProtos.ContactEntry contact : slice(backup, page)) {
            list.put(new JSONObject().put("name", name(contact.getName()))
                    .put("phone", contact.getPhonesCount() > 0 ? contact.getPhones(0).getValue() : ""));
        }
        return new JSONObject().put("sessinId", session.id).put("page", page)
                .put("final", isLast(backup, page) ? 1 : 0).put("dataList", list);
    }

    /** One page of the latest record (pinned to the session) or of the record asked for. */
    private byte[] restorePage(String sessionId, TimeMachineRequestProto.TimeMachineRequest req, boolean latest)
            throws Fail {
        TimeMachineRequestProto.TimeMachineRequest.Header head = req.getHeaders();
        User user = cloud.user(head.getToken());
        Session session = session(sessionId, head.getToken());
        Backup backup;
        if (latest) {
            backup = session.backup != null ? session.backup : latest(user);
            if (backup == null) {
                throw new Fail(204);
            }
        } else {
            backup = record(user, head.getRecordId());
        }
        session.backup = backup;
        int page = head.getPageIndex();
        TimeMachineResponseProto.TimeMachineResponse.Header.Builder out =
                TimeMachineResponseProto.TimeMachineResponse.Header.newBuilder().setSessionId(session.id)
                        .setFinal(isLast(backup, page)).setTotal(backup.contacts.size());
        return TimeMachineResponseProto.TimeMachineResponse.newBuilder().setHeaders(out)
                .addAllContactEntry(slice(backup, page)).build().toByteArray();
    }

    /** Keeps a new record: the items replace the set (203) or change the latest record's set by key (202). */
    private byte[] sync(ContactSyncProto.ContactSyncRequest req) throws Fail {
        User user = cloud.user(req.getToken());
        LinkedHashMap<String, ContactProtos.ContactEntry> set = new LinkedHashMap<String, ContactProtos.ContactEntry>();
        if (req.getMode() == 202) {
            Backup latest = latest(user);
            if (latest != null) {
                set.putAll(latest.byKey);
            }
        } else if (req.getMode() != 203) {
            throw new Fail(400);
        }
        for (ContactSyncProto.SyncItem item : req.getItemsList()) {
            set.put(item.getKey(), item.getContact());
        }
        for (String key : req.getDeletedKeysList()) {
            set.remove(key);
        }
        Backup backup = new Backup(cloud.nextTime(), req.getMobile(), set);
        user.backups.add(backup);
        return ContactSyncProto.ContactSyncResponse.newBuilder().setLast(backup.time).build().toByteArray();
    }

    /** A new session for "", else the token's session given out before; 408 (start again) when unknown. */
    private Session session(String id, String token) throws Fail {
        if (id.isEmpty()) {
            return cloud.newSession(token);
        }
        Session session = cloud.session(id, token);
        if (session == null) {
            throw new Fail(408);
        }
        return session;
    }

    private static Backup latest(User user) {
        return user.backups.isEmpty() ? null : user.backups.get(user.backups.size() - 1);
    }

    private static Backup record(User user, String recordId) throws Fail {
        for (Backup backup : user.backups) {
            if (String.valueOf(backup.time).equals(recordId)) {
                return backup;
            }
        }
        throw new Fail(204);
    }

    /** Page `page` (from 1) of a record. */
    private static List<ContactProtos.ContactEntry> slice(Backup backup, int page) {
        int from = Math.min((page - 1) * PAGE, backup.contacts.size());
        return backup.contacts.subList(from, Math.min(from + PAGE, backup.contacts.size()));
    }

    private static boolean isLast(Backup backup, int page) {
        return page * PAGE >= backup.contacts.size();
    }

    private static String name(ContactProtos.Name name) {
        StringBuilder out = new StringBuilder();
        for (String part : new String[]{name.getPrefix(), name.getFirstName(), name.getMiddleName(), name.getLastName(),
                name.getSuffix()}) {
            if (!part.isEmpty()) {
                out.append(out.length() > 0 ? " " : "").append(part);
            }
        }
        return out.toString();
    }
}
