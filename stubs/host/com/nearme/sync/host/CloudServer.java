// Stand-in for the cloud service: its contacts and SMS endpoints, kept in memory per user and reached as the phone's HTTP proxy.
package com.nearme.sync.host;

import com.nearme.pim.model.ContactProtos;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CloudServer {

    /** One kept backup of a user's contacts: the whole set, keyed by the phone's raw contact id. */
    public static class Backup {
        public long time;
        public String mobile;
        public List<ContactProtos.ContactEntry> contacts;
        final LinkedHashMap<String, ContactProtos.ContactEntry> byKey;

        Backup(long time, String mobile, LinkedHashMap<String, ContactProtos.ContactEntry> byKey) {
            this.time = time;
            this.mobile = mobile;
            this.byKey = byKey;
            contacts = new ArrayList<ContactProtos.ContactEntry>(byKey.values());
        }
    }

    static class User {
        final String name;
        final List<String> sms = new ArrayList<String>();
        final List<Backup> backups = new ArrayList<Backup>();
        final List<String> feedback = new ArrayList<String>();
        long lastSmsBackup;

        User(String name) {
            this.name = name;
        }
    }

    static class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String token;
        List<String> sms;   // SMS records a restore hands back page by page
        Backup backup;      // contacts record a restore pages through

        Session(String token) {
            this.token = token;
        }
    }

    /** Ends a request with an HTTP status other than 200. */
    static class Fail extends Exception {
        final int code;

        Fail(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private HttpServer server;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SmsCloud sms = new SmsCloud(this);
    private final ContactsCloud contacts = new ContactsCloud(this);
    private boolean failing;
    private boolean holdingUploads;
    private long lastTime;
    int smsLimit = Integer.MAX_VALUE;

    public static CloudServer start() throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.server.createContext("/", cloud::handle);
        cloud.server.start();
        return cloud;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        holdUploads(false);
        server.stop(0);
    }

    public synchronized void addUser(String token, String name) {
        users.put(token, new User(name));
    }

    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** While held, a contacts upload waits before it is read, as over a slow network. */
    public synchronized void holdUploads(boolean hold) {
        holdingUploads = hold;
        notifyAll();
    }

    public synchronized void setSmsLimit(int max) {
        smsLimit = max;
    }

    public synchronized List<String> smsRecords(String token) {
        return new ArrayList<String>(known(token).sms);
    }

    public synchronized void putSms(String token, String record) {
        known(token).sms.add(record);
    }

    public synchronized List<Backup> backups(String token) {
        return new ArrayList<Backup>(known(token).backups);
    }

    public synchronized void addBackup(String token, String mobile, List<ContactProtos.ContactEntry> contacts) {
        LinkedHashMap<String, ContactProtos.ContactEntry> set = new LinkedHashMap<String, ContactProtos.ContactEntry>();
        for (ContactProtos.ContactEntry contact : contacts) {
            set.put("seed" + set.size(), contact);
        }
        known(token).backups.add(new Backup(nextTime(), mobile, set));
    }

    public synchronized List<String> feedback(String token) {
        return new ArrayList<String>(known(token).feedback);
    }

    private User known(String token) {
        User user = users.get(token);
        if (user == null) {
            throw new IllegalArgumentException("unknown token " + token);
        }
        return user;
    }

    /** The user of a token; 401 for a token nobody added. */
    User user(String token) throws Fail {
        User user = token == null ? null : users.get(token);
        if (user == null) {
            throw new Fail(401);
        }
        return user;
    }

    Session newSession(String token) {
        Session session = new Session(token);
        sessions.put(session.id, session);
        return session;
    }

    /** A session given out before, to this token when one is given; null otherwise. */
    Session session(String id, String token) {
        Session session = sessions.get(id);
        return session == null || token != null && !token.equals(session.token) ? null : session;
    }

    /** Now in ms, strictly after every time handed out before. */
    long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] out = null;
        try {
            if (failing) {
                throw new Fail(500);
            }
            String path = exchange.getRequestURI().getPath();
            String session = "";
            int at = path.indexOf(";jsessionid=");
            if (at >= 0) {
                session = path.substring(at + ";jsessionid=".length());
                path = path.substring(0, at);
            }
            while (holdingUploads && path.equals("/sync")) {
                wait();
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            if (path.startsWith("/getapi/")) {
                out = sms.handle(path.substring("/getapi/".length()), session, body);
            } else {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                boolean proto = type != null && type.startsWith("application/x-protobuf");
                out = contacts.handle(path.substring(1), session, body, proto);
            }
        } catch (Fail fail) {
            code = fail.code;
        } catch (Exception e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, out == null ? -1 : out.length);
        if (out != null) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }
}
