/*
 * Turns XML response bodies from the sync server into model objects, and decodes one '#'-separated
 * SMS record. Each parse method builds a DOM from the body's bytes, walks only the direct children
 * of the root element, and copies the text of known tags into a fresh entity. Parse errors are
 * logged or printed inside the method rather than thrown, so callers get a partly filled object
 * instead of an exception. parseSMSReduction hands each sms record to parserSMSEntity, which reads
 * fields in the order RequestBodyProvider.getSMSBackupRequest writes them.
 */
package com.nearme.sync.sms.network;

import android.text.TextUtils;

import com.funambol.util.Base64;
import com.funambol.util.Log;
import com.nearme.sync.sms.model.BasicResult;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.model.SMSNeedBackupEntity;
import com.nearme.sync.sms.model.SMSReductionEntity;
import com.nearme.sync.sms.model.SessionKeyEntity;
import com.nearme.sync.sms.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParser {

    /**
     * Log tag for the error messages written by the catch blocks below.
     */
    private static final String TAG = XMLParser.class.getSimpleName();

    /**
     * Returns null for a null or empty body; otherwise a BasicResult whose size comes from a
     * result element directly under the root, e.g. <r><result>3</result></r> gives 3. If several
     * result elements appear the last one wins, and with none the size keeps the BasicResult
     * default.
     */
    public static BasicResult parseBasicResult(String body) throws Exception {
        BasicResult basicResult = null;
        if (TextUtils.isEmpty(body)) {
            basicResult = null;
        } else {
            basicResult = new BasicResult();
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                // getBytes uses the platform default charset, so the parser reads the body as
                // encoded that way.
                InputStream is = new ByteArrayInputStream(body.getBytes());
                Document doc = dombuilder.parse(is);
                Element root = doc.getDocumentElement();
                NodeList rootList = root.getChildNodes();
                if (rootList != null) {
                    Node rootTag;
                    // Only direct children of the root are checked; whitespace text nodes between
                    // tags fail the ELEMENT_NODE test and are skipped.
                    for (int i = 0; i < rootList.getLength(); i++) {
                        rootTag = rootList.item(i);
                        if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("result")) {
                            // An empty <result/> has no first child, so this throws; the catch
                            // below logs it and the object is still returned without a size.
                            basicResult.setSize(Utilities.getInt(rootTag.getFirstChild().getNodeValue()));
                        }
                    }
                }
            } catch (Exception e) {
                if (Log.isLoggable(Log.ERROR)) {
                    Log.error(TAG, e.getMessage());
                }
            }
        }
        return basicResult;
    }

    /**
     * Unlike the other parsers, an empty body yields an empty SessionKeyEntity rather than null,
     * so this method never returns null. The result code and session id are read from result and
     * sessionid children of the root, in whatever order they appear.
     */
    public static SessionKeyEntity parseSessionKey(String body) throws Exception {
        SessionKeyEntity sessionKeyEntity;
        if (TextUtils.isEmpty(body)) {
            sessionKeyEntity = new SessionKeyEntity();
        } else {
            sessionKeyEntity = new SessionKeyEntity();
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                InputStream is = new ByteArrayInputStream(body.getBytes());
                Document doc = dombuilder.parse(is);
                Element root = doc.getDocumentElement();
                NodeList rootList = root.getChildNodes();
                if (rootList != null) {
                    Node rootTag;
                    for (int i = 0; i < rootList.getLength(); i++) {
                        rootTag = rootList.item(i);
                        if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("result")) {
                            sessionKeyEntity.setResult(Utilities.getInt(rootTag.getFirstChild().getNodeValue()));
                        } else if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("sessionid")) {
                            // The session id is the raw text of the first child, taken without
                            // trimming.
                            sessionKeyEntity.setSessionKey(rootTag.getFirstChild().getNodeValue());
                        }
                    }
                }
            } catch (Exception e) {
                if (Log.isLoggable(Log.ERROR)) {
                    Log.error(TAG, e.getMessage());
                }
            }
        }
        return sessionKeyEntity;
    }

    /**
     * Reads the smsNum count and the md5 list from a reply such as
     * <r><smsNum>2</smsNum><list><md5>a</md5><md5>b</md5></list></r>, giving total 2 and list [a,
     * b]. Returns null for an empty body.
     */
    public static SMSNeedBackupEntity parseSMSNeedBackup(String body) throws Exception {
        SMSNeedBackupEntity smsNeedBackupEntity = null;
        if (TextUtils.isEmpty(body)) {
            smsNeedBackupEntity = null;
        } else {
            smsNeedBackupEntity = new SMSNeedBackupEntity();
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();

                InputStream is = new ByteArrayInputStream(body.getBytes());
                Document doc = dombuilder.parse(is);

                Element root = doc.getDocumentElement();

                NodeList rootList = root.getChildNodes();
                if (rootList != null) {
                    Node rootTag = null;
                    for (int i = 0; i < rootList.getLength(); i++) {
                        rootTag = rootList.item(i);
                        if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("smsNum")) {
                            smsNeedBackupEntity.setSmsTotal(Utilities.getInt(rootTag.getFirstChild().getNodeValue()));
                            rootTag = rootTag.getNextSibling();
                        } else if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("list")) {
                            // A new list is made for each list element, so if the root holds two
                            // list elements only the md5 values of the last one are kept.
                            List<String> smsMD5List = new ArrayList<String>();
                            Node nodeTag = rootTag.getFirstChild();
                            while (nodeTag != null) {
                                // hasChildNodes filters out empty <md5/> elements and text nodes,
                                // so the list may hold fewer entries than smsNum.
                                if (nodeTag.hasChildNodes() && nodeTag.getNodeName().equals("md5")) {
                                    smsMD5List.add(nodeTag.getFirstChild().getNodeValue());
                                }
                                nodeTag = nodeTag.getNextSibling();
                            }
                            smsNeedBackupEntity.setSmsMD5List(smsMD5List);
                            rootTag = rootTag.getNextSibling();
                        }
                    }

                }
            } catch (Exception e) {
                if (Log.isLoggable(Log.ERROR)) {
                    Log.error(TAG, e.getMessage());
                }
            }
        }
        return smsNeedBackupEntity;
    }

    /**
     * Reads the smsNum, start and last counters plus a list of sms records for a restore reply;
     * each sms element's first child, typically its CDATA text, is decoded by parserSMSEntity.
     * Returns null for an empty body, and on failure prints the stack trace instead of logging
     * like the other parsers.
     */
    public static SMSReductionEntity parseSMSReduction(String body) throws Exception {
        SMSReductionEntity smsReductionEntity = null;
        if (TextUtils.isEmpty(body)) {
            smsReductionEntity = null;
        } else {
            smsReductionEntity = new SMSReductionEntity();
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                InputStream is = new ByteArrayInputStream(body.getBytes());
                Document doc = dombuilder.parse(is);

                Element root = doc.getDocumentElement();

                NodeList rootList = root.getChildNodes();
                if (rootList != null) {
                    Node rootTag = null;
                    for (int i = 0; i < rootList.getLength(); i++) {
                        rootTag = rootList.item(i);
                        if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("smsNum")) {
                            smsReductionEntity.setSmsNum(Utilities.getInt(rootTag.getFirstChild().getNodeValue()));
                            rootTag = rootTag.getNextSibling();
                        } else if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("start")) {
                            smsReductionEntity.setStart(Utilities.getInt(rootTag.getFirstChild().getNodeValue()));
                            rootTag = rootTag.getNextSibling();
                        } else if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("last")) {
                            smsReductionEntity.setLast(Utilities.getInt(rootTag.getFirstChild().getNodeValue()));
                            rootTag = rootTag.getNextSibling();
                        } else if (rootTag.getNodeType() == Node.ELEMENT_NODE && rootTag.getNodeName().equals("list")) {
                            List<SMSEntity> smsList = new ArrayList<SMSEntity>();
                            Node nodeTag = rootTag.getFirstChild();
                            while (nodeTag != null) {
                                if (nodeTag.hasChildNodes() && nodeTag.getNodeName().equals("sms")) {
                                    // A record that makes parserSMSEntity throw ends the whole
                                    // loop, so setSmsList below is skipped and the entity keeps
                                    // only what was read before it.
                                    smsList.add(parserSMSEntity(nodeTag.getFirstChild().getNodeValue()));
                                }
                                nodeTag = nodeTag.getNextSibling();
                            }
                            smsReductionEntity.setSmsList(smsList);
                            rootTag = rootTag.getNextSibling();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return smsReductionEntity;
    }

    /**
     * Splits one record on '#' and assigns tokens by position: code, address, date, protocol,
     * read, status, type, reply path, Base64 body. The -1 limit keeps trailing empty tokens, so
     * "c#a#5#p#1#0#2#r#" yields nine tokens with an empty body token rather than eight. Records
     * with fewer tokens leave the later fields at their defaults, and tokens past the ninth are
     * ignored.
     */
    public static SMSEntity parserSMSEntity(String itemBody) {
        SMSEntity smsEntity = new SMSEntity();
        String[] tokens = itemBody.split("#", -1);
        int i = 0;
        while (i < tokens.length) {
            switch (i) {
                case 0:
                    smsEntity.setSmsCode(tokens[i]);
                    break;
                case 1:
                    smsEntity.setAddress(tokens[i]);
                    break;
                case 2:
                    smsEntity.setDate(Utilities.getLong(tokens[i]));
                    break;
                case 3:
                    smsEntity.setProtocol(tokens[i]);
                    break;
                case 4:
                    smsEntity.setRead(Utilities.getInt(tokens[i]));
                    break;
                case 5:
                    smsEntity.setStatus(Utilities.getInt(tokens[i]));
                    break;
                case 6:
                    smsEntity.setType(Utilities.getInt(tokens[i]));
                    break;
                case 7:
                    smsEntity.setReply_path_present(tokens[i]);
                    break;
                case 8:
                    // The body is Base64-decoded and turned into a String with the platform
                    // default charset.
                    smsEntity.setBody(new String(Base64.decode(tokens[i])));
                    break;

                default:
                    break;
            }
            i++;
        }
        return smsEntity;
    }
}
