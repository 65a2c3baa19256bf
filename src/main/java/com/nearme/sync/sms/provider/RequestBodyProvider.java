/*
 * Builds the request bodies the client sends to the sync server, some as XML strings assembled by
 * hand and some as JSON. Several builders read the stored credential token through AppInitializer
 * and the device model and IMEI through SystemAttrProvider. The SMS backup body packs each message
 * into a '#'-separated record that XMLParser.parserSMSEntity reads back field by field. Each XML
 * builder wraps its content in a request element carrying the version attribute.
 */
package com.nearme.sync.sms.provider;

import android.content.Context;

import com.funambol.util.Base64;
import com.funambol.util.StringUtil;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.sms.model.SMSEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyProvider {

    /**
     * Field separator for backup records; it must match the '#' that parserSMSEntity splits on.
     */
    private static String divider = "#";

    /**
     * Produces <request
     * version="v"><ukey>token</ukey><mobile>model</mobile><imei>imei</imei></request>.
     */
    public static final String getSessionRequest(Context context, int version) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        StringBuffer buf = new StringBuffer();
        buf.append("<request version=\"").append(version).append("\">").append("<ukey>").append(token).append("</ukey>")
                .append("<mobile>").append(SystemAttrProvider.getMobileModel()).append("</mobile>").append("<imei>")
                .append(SystemAttrProvider.getImei(context)).append("</imei>").append("</request>");
        return buf.toString();
    }

    /**
     * Returns an empty string for a null or empty list, so no request element is produced.
     * Otherwise smsNum equals the list size and each hash becomes an md5 element, e.g. [a, b]
     * gives <smsNum>2</smsNum><list><md5>a</md5><md5>b</md5></list>.
     */
    public static final String getQueryRequest(List<String> smsMD5List, int version) {
        String s = "";
        if (smsMD5List != null && smsMD5List.size() > 0) {
            StringBuffer buf = new StringBuffer();
            buf.append("<request version=\"").append(version).append("\">").append("<smsNum>").append(smsMD5List.size())
                    .append("</smsNum>").append("<list>");
            for (int i = 0; i < smsMD5List.size(); i++) {
                buf.append("<md5>").append(smsMD5List.get(i)).append("</md5>");
            }
            buf.append("</list>").append("</request>");
            s = buf.toString();
        }
        return s;
    }

    /**
     * Returns an empty string for a null or empty list. Each message becomes one CDATA record of
     * nine '#'-joined fields in the order parserSMSEntity expects, with the body Base64-encoded
     * from its UTF-8 bytes, and lastTag is sent in the last element.
     */
    public static final String getSMSBackupRequest(List<SMSEntity> smsList, int lastTag, int version) {
        String s = "";
        if (smsList != null && smsList.size() > 0) {
            SMSEntity smsEntity;
            StringBuffer buf = new StringBuffer();
            buf.append("<request version=\"").append(version).append("\">").append("<smsNum>").append(smsList.size())
                    .append("</smsNum>").append("<last>").append(lastTag).append("</last>").append("<list>");
            for (int i = 0; i < smsList.size(); i++) {
                smsEntity = smsList.get(i);

                // Null or the literal text "null" is replaced by an empty string; this writes into
                // the caller's entity, so the change persists after the call.
                if (smsEntity.getProtocol() == null || smsEntity.getProtocol().equals("null")) {
                    smsEntity.setProtocol("");
                }

                if (smsEntity.getReply_path_present() == null || smsEntity.getReply_path_present().equals("null")) {
                    smsEntity.setReply_path_present("");
                }

                String body = smsEntity.getSmsCode() + divider + smsEntity.getAddress() + divider + smsEntity.getDate() + divider
                        + smsEntity.getProtocol() + divider + smsEntity.getRead() + divider + smsEntity.getStatus() + divider
                        + smsEntity.getType() + divider + smsEntity.getReply_path_present() + divider
                        + new String(Base64.encode(StringUtil.getUTF8Bytes(smsList.get(i).getBody())));

                buf.append("<sms><![CDATA[").append(body).append("]]></sms>");
            }
            buf.append("</list>").append("</request>");
            s = buf.toString();
        }
        return s;
    }

    /**
     * Sends the restore start position and the md5 of each message to fetch; an empty list gives
     * an empty list element.
     */
    public static final String getSMSReductionRequest(List<String> smsReductionList, int location, int version) {
        StringBuffer buf = new StringBuffer();
        buf.append("<request version=\"").append(version).append("\">").append("<start>").append(location).append("</start>");
        buf.append("<list>");
        for (int i = 0; i < smsReductionList.size(); i++) {
            buf.append("<md5>").append(smsReductionList.get(i)).append("</md5>");
        }
        buf.append("</list>");
        buf.append("</request>");
        return buf.toString();
    }

    /**
     * Builds JSON by hand: addresses are escaped with JSONObject.quote while md5 values are placed
     * between quotes unchanged, and page is written as a JSON string, e.g. page 2 with one address
     * x gives "page":"2","addressList":[{"take_address":"x"}].
     */
    public static final String getJSONSMSReductionRequest(Context context, List<String> addressList, List<String> smsMd5List,
            int page, int version) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        StringBuffer buf = new StringBuffer();
        buf.append("{\"version\":").append(version).append(",").append("\"token\":\"").append(token).append("\",")
                .append("\"page\":\"").append(page).append("\",").append("\"addressList\":[");
        for (String address : addressList) {
            buf.append("{\"take_address\":").append(JSONObject.quote(address)).append("},");
        }
        // Each entry ends with a comma, so the last one is removed; with an empty list nothing was
        // appended and the array stays [].
        if (addressList.size() != 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        buf.append("],");

        buf.append("\"md5List\":[");
        for (String smsMd5 : smsMd5List) {
            buf.append("{\"md5\":\"").append(smsMd5).append("\"},");
        }
        if (smsMd5List.size() != 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        buf.append("]}");
        return buf.toString();
    }

    /**
     * Variant without a hash list: only the start position is sent.
     */
    public static final String getSMSReductionRequest(int location, int version) {
        StringBuffer buf = new StringBuffer();
        buf.append("<request version=\"").append(version).append("\">").append("<start>").append(location).append("</start>")
                .append("</request>");
        return buf.toString();
    }

    /**
     * Unlike the hand-built variant, page is stored as a JSON number here; a JSONException is
     * printed and the partly filled object is still returned.
     */
    public static final String getJSONSMSReductionRequest(Context context, int start, int version) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("version", version);
            jObject.put("token", token);
            jObject.put("page", start);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject.toString();
    }
    
    /**
     * Builds exactly the same body as getSessionRequest.
     */
    public static final String getSMSQueryRequest(Context context, int version) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        StringBuffer buf = new StringBuffer();
        buf.append("<request version=\"").append(version).append("\">")
                .append("<ukey>").append(token).append("</ukey>")
                .append("<mobile>").append(SystemAttrProvider.getMobileModel()).append("</mobile>")
                .append("<imei>").append(SystemAttrProvider.getImei(context)).append("</imei>").append("</request>");
        return buf.toString();
    }
    
    /**
     * Always sends version 1 and names the position key start rather than page.
     */
    public static final String getSMSListQueryRequest(Context context, int start) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("version", 1);
            jObject.put("token", token);
            jObject.put("start", start);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jObject.toString();
    }
    
    /**
     * Requests one conversation's content by address, with version fixed at 1.
     */
    public static final String getSMSDetialsQueryRequest(Context context, String adress) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("version", 1);
            jObject.put("token", token);
            jObject.put("take_address", adress);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jObject.toString();
    }
    
    /**
     * A null list asks the server to delete everything with "deleteAll":true; a non-null list,
     * even an empty one, sends deleteAll false with each address escaped by JSONObject.quote and
     * the trailing comma trimmed.
     */
    public static final String getSMSDeleteRequest(Context context, List<String> address) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        StringBuffer buf = new StringBuffer();
        buf.append("{\"version\":").append(1).append(",").append("\"token\":\"").append(token).append("\",");
        if (address == null) {
            buf.append("\"deleteAll\":true}");
        } else {
            buf.append("\"deleteAll\":false,")
            .append("\"addressList\":[");
            for (String add : address) {
                buf.append("{\"take_address\":").append(JSONObject.quote(add)).append("},");
            }
            if (address.size() != 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            buf.append("]}");
        }
        return buf.toString();
    }

}
