/*
 * Converts an XML reply into an SMSInfoEntity by DOM-parsing the string and reading the result,
 * smsNum and lastBackUp elements found directly under the root element. Null or empty input gives
 * an entity with nothing set. If building, parsing or reading a value fails, the entity is still
 * returned, keeping any fields that were set before the failure.
 */
package com.nearme.sync.sms.net;

import android.text.TextUtils;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSInfoEntity;
import com.nearme.sync.sms.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse SMS Info.
 */
public class XMLParser {

    private final static String TAG = XMLParser.class.getSimpleName();

    /**
     * @param str : the string of xml .
     * @return the object of SMSInfoEntity
     */
    public static SMSInfoEntity parseSMSInfo(String str) throws Exception {
        SMSInfoEntity smsInfoEntity;
        // TextUtils.isEmpty is true for both null and a zero-length string, so a null argument
        // never reaches str.getBytes() below.
        if (TextUtils.isEmpty(str)) {
            smsInfoEntity = new SMSInfoEntity();
        } else {
            smsInfoEntity = new SMSInfoEntity();
            //Instances to generate a subclass of the factory resolver
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations where the parser supports it, to keep external entities out
            try {
                // If the factory does not recognise this feature it throws
                // ParserConfigurationException, which is ignored, so parsing still goes ahead with
                // the factory's default settings.
                domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            try {
                // Get the DocumentBuilder object
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                //Parsing
                InputStream is = new ByteArrayInputStream(str.getBytes());
                Document doc = dombuilder.parse(is);
                //Acquisition Document root node
                Element root = doc.getDocumentElement();
                // Only direct children of the root are examined, so values nested deeper are not
                // read. Text and whitespace nodes between elements are skipped by the ELEMENT_NODE
                // checks.
                NodeList rootList = root.getChildNodes();
                if (rootList != null) {
                    // For example, <r><result>0</result><smsNum>12</smsNum></r> sets result to 0
                    // and smsNum to 12, and leaves lastBackUp untouched. If a tag repeats, the
                    // last occurrence wins.
                    for (int i = 0; i < rootList.getLength(); i++) {
                        Node rootTag = rootList.item(i);
                        if (rootTag.getNodeType() == Node.ELEMENT_NODE
                                && rootTag.getNodeName().equals("result")) {
                            // For an empty element such as <result/>, getFirstChild() is null and
                            // the call throws. The catch below then ends the loop, so elements
                            // after it are not read.
                            smsInfoEntity.setResult(Utilities.getInt(rootTag.getFirstChild()
                                    .getNodeValue()));
                        } else if (rootTag.getNodeType() == Node.ELEMENT_NODE
                                && rootTag.getNodeName().equals("smsNum")) {
                            smsInfoEntity.setSmsNum(Utilities.getInt(rootTag.getFirstChild()
                                    .getNodeValue()));
                        } else if (rootTag.getNodeType() == Node.ELEMENT_NODE
                                && rootTag.getNodeName().equals("lastBackUp")) {
                            smsInfoEntity.setLastBackUp(Utilities.getLong(rootTag.getFirstChild()
                                    .getNodeValue()));
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are logged and swallowed here rather than rethrown, so callers get the
                // partly filled entity instead of an exception.
                if (Log.isLoggable(Log.ERROR)) {
                    Log.error(TAG, e.getMessage());
                }
            }
        }
        return smsInfoEntity;

    }

}
