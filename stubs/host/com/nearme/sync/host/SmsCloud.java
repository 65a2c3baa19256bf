// Part of the cloud stand-in: the SMS endpoints under /getapi/ (XML or JSON bodies, gzip both ways).
package com.nearme.sync.host;

import com.nearme.sync.host.CloudServer.Fail;
import com.nearme.sync.host.CloudServer.Session;
import com.nearme.sync.host.CloudServer.User;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class SmsCloud {

    private static final int RESTORE_PAGE = 50;
    private static final int THREAD_PAGE = 10;

    private final CloudServer cloud;

    SmsCloud(CloudServer cloud) {
        this.cloud = cloud;
    }

    byte[] handle(String op, String sessionId, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        String out;
        switch (op) {
            case "Check_User":
                out = checkUser(xml(text));
                break;
            case "Query_SMS":
                out = querySms(xml(text));
                break;
            case "Query_BackUp":
                out = queryBackup(xmlSession(sessionId), xml(text));
                break;
            case "BackUp_SMS":
                out = backup(xmlSession(sessionId), xml(text));
                break;
            case "BackDown_SMS":
                out = restoreAll(xmlSession(sessionId), xml(text));
                break;
            case "Smart_BackDown_Sms":
                out = restoreSelected(sessionId, new JSONObject(text));
                break;
            case "Query_List":
                out = threads(sessionId, new JSONObject(text));
                break;
            case "Query_Content":
                out = thread(new JSONObject(text));
                break;
            case "Delete_Sms":
                out = delete(new JSONObject(text));
                break;
            default:
                throw new Fail(404);
        }
        return CloudServer.gzip(out);
    }

    private String checkUser(Document req) throws Fail {
        String token = text(req, "ukey");
        cloud.user(token);
        return "<response><result>0</result><sessionid>" + cloud.newSession(token).id + "</sessionid></response>";
    }

    private String querySms(Document req) throws Fail {
        User user = cloud.user(text(req, "ukey"));
        return "<response><result>0</result><smsNum>" + user.sms.size() + "</smsNum><lastBackUp>" + user.lastSmsBackup
                + "</lastBackUp></response>";
    }

    /** Asks for the md5s the server lacks: 304 when none, 507 when they would not fit. */
    private String queryBackup(Session session, Document req) throws Fail {
        User user = cloud.user(session.token);
        Set<String> need = new LinkedHashSet<String>(texts(req, "md5"));
        need.removeAll(md5s(user.sms));
        if (need.isEmpty()) {
            throw new Fail(304);
        }
        if ((long) user.sms.size() + need.size() > cloud.smsLimit) {
            throw new Fail(507);
        }
        StringBuilder out = new StringBuilder("<response><smsNum>").append(need.size()).append("</smsNum><list>");
        for (String md5 : need) {
            out.append("<md5>").append(md5).append("</md5>");
        }
        return out.append("</list></response>").toString();
    }

    private String backup(Session session, Document req) throws Fail {
        User user = cloud.user(session.token);
        List<String> records = texts(req, "sms");
        Set<String> have = md5s(user.sms);
        for (String record : records) {
            if (have.add(md5(record))) {
                user.sms.add(record);
            }
        }
        user.lastSmsBackup = System.currentTimeMillis();
        return "<response><result>" + records.size() + "</result></response>";
    }

    /** Restore everything: page 0 names the md5s the phone has; the rest is handed back RESTORE_PAGE at a time. */
    private String restoreAll(Session session, Document req) throws Fail {
        int start = Integer.parseInt(text(req, "start").trim());
        if (start == 0) {
            session.sms = missing(cloud.user(session.token).sms, texts(req, "md5"), null);
        }
        List<String> page = page(session, start);
        StringBuilder out = new StringBuilder("<response><smsNum>").append(session.sms.size()).append("</smsNum><start>")
                .append(start).append("</start><last>").append(isLast(session, start) ? 1 : 0).append("</last><list>");
        for (String record : page) {
            out.append("<sms><![CDATA[").append(record).append("]]></sms>");
        }
        return out.append("</list></response>").toString();
    }

    /** Restore the given conversations: page 1 opens a session holding what the phone lacks; pages count from 1. */
    private String restoreSelected(String sessionId, JSONObject req) throws Exception {
        String token = req.optString("token");
        User user = cloud.user(token);
        int pageNo = req.getInt("page");
        Session session;
        if (pageNo == 1) {
            session = cloud.newSession(token);
            Set<String> addresses = values(req.getJSONArray("addressList"), "take_address");
            session.sms = missing(user.sms, values(req.getJSONArray("md5List"), "md5"), addresses);
        } else {
            session = jsonSession(sessionId, token);
        }
        JSONArray list = new JSONArray();
        for (String record : page(session, pageNo - 1)) {
            list.put(new JSONObject().put("sms", record));
        }
        return new JSONObject().put("sessionid", session.id).put("smsNum", session.sms.size()).put("page", pageNo)
                .put("last", isLast(session, pageNo - 1) ? 1 : 0).put("smsList", list).toString();
    }

    /** The conversations, newest first, THREAD_PAGE from the offset `start`; 204 past the end. */
    private String threads(String sessionId, JSONObject req) throws Exception {
        String token = req.optString("token");
        User user = cloud.user(token);
        Session session = sessionId.isEmpty() ? cloud.newSession(token) : jsonSession(sessionId, token);
        List<List<String[]>> threads = new ArrayList<List<String[]>>(byAddress(user.sms).values());
        threads.sort((a, b) -> Long.compare(date(b.get(b.size() - 1)), date(a.get(a.size() - 1))));
        int start = req.getInt("start");
        if (start >= threads.size()) {
            throw new Fail(204);
        }
        JSONArray list = new JSONArray();
        for (List<String[]> thread : threads.subList(start, Math.min(start + THREAD_PAGE, threads.size()))) {
            String[] newest = thread.get(thread.size() - 1);
            list.put(new JSONObject().put("take_address", newest[1]).put("tcount", thread.size()).put("body", newest[8]));
        }
        return new JSONObject().put("sessionid", session.id).put("total", threads.size()).put("smsList", list).toString();
    }

    /** The messages of one conversation, oldest first. */
    private String thread(JSONObject req) throws Exception {
        User user = cloud.user(req.optString("token"));
        List<String[]> thread = byAddress(user.sms).get(req.getString("take_address"));
        JSONArray list = new JSONArray();
        if (thread != null) {
            for (String[] sms : thread) {
                list.put(new JSONObject().put("type", Integer.parseInt(sms[6])).put("last_time", date(sms))
                        .put("body", sms[8]));
            }
        }
        return new JSONObject().put("smsList", list).toString();
    }

    private String delete(JSONObject req) throws Exception {
        User user = cloud.user(req.optString("token"));
        int before = user.sms.size();
        if (req.optBoolean("deleteAll")) {
            user.sms.clear();
        } else {
            Set<String> addresses = values(req.getJSONArray("addressList"), "take_address");
            for (Iterator<String> it = user.sms.iterator(); it.hasNext(); ) {
                if (addresses.contains(fields(it.next())[1])) {
                    it.remove();
                }
            }
        }
        return new JSONObject().put("result", before - user.sms.size()).toString();
    }

    private Session xmlSession(String id) throws Fail {
        Session session = cloud.session(id, null);
        if (session == null) {
            throw new Fail(401);
        }
        return session;
    }

    private Session jsonSession(String id, String token) throws Fail {
        Session session = cloud.session(id, token);
        if (session == null) {
            throw new Fail(401);
        }
        return session;
    }

    /** Page `index` (from 0) of the session's restore list; 204 when the list is empty. */
    private static List<String> page(Session session, int index) throws Fail {
        if (session.sms == null || session.sms.isEmpty()) {
            throw new Fail(204);
        }
        int from = Math.min(index * RESTORE_PAGE, session.sms.size());
        return session.sms.subList(from, Math.min(from + RESTORE_PAGE, session.sms.size()));
    }

    private static boolean isLast(Session session, int index) {
        return (index + 1) * RESTORE_PAGE >= session.sms.size();
    }

    /** Stored records the phone lacks (by md5), only of the given addresses when these are given. */
    private static List<String> missing(List<String> stored, Collection<String> phoneMd5s, Set<String> addresses) {
        Set<String> has = new HashSet<String>(phoneMd5s);
        List<String> out = new ArrayList<String>();
        for (String record : stored) {
            if (!has.contains(md5(record)) && (addresses == null || addresses.contains(fields(record)[1]))) {
                out.add(record);
            }
        }
        return out;
    }

    /** Records by address, each list oldest first. */
    private static Map<String, List<String[]>> byAddress(List<String> records) {
        Map<String, List<String[]>> threads = new LinkedHashMap<String, List<String[]>>();
        for (String record : records) {
            String[] sms = fields(record);
            threads.computeIfAbsent(sms[1], a -> new ArrayList<String[]>()).add(sms);
        }
        for (List<String[]> thread : threads.values()) {
            thread.sort((a, b) -> Long.compare(date(a), date(b)));
        }
        return threads;
    }

    /** The nine fields of md5#address#date#protocol#read#status#type#reply_path_present#base64(body). */
    private static String[] fields(String record) {
        return record.split("#", -1);
    }

    private static String md5(String record) {
        return record.substring(0, record.indexOf('#'));
    }

    private static long date(String[] sms) {
        return Long.parseLong(sms[2]);
    }

    private static Set<String> md5s(List<String> records) {
        Set<String> md5s = new HashSet<String>();
        for (String record : records) {
            md5s.add(md5(record));
        }
        return md5s;
    }

    private static Set<String> values(JSONArray array, String key) throws Exception {
        Set<String> values = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getJSONObject(i).getString(key));
        }
        return values;
    }

    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    private static List<String> texts(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent());
        }
        return texts;
    }

    private static String text(Document doc, String tag) {
        List<String> texts = texts(doc, tag);
        return texts.isEmpty() ? "" : texts.get(0);
    }
}
