/*
 * Three enums pair each contact phone, instant-messaging and email type with the integer code the
 * Android contacts provider uses for it, so codes can move between stored data and typed values.
 * Each constant keeps its code in a private field set by its constructor and returns it from
 * value(). A static valueOf(int) switch maps a code back to a constant. That int overload sits
 * beside the compiler-generated valueOf(String), which still looks up by constant name. Unknown
 * codes never throw; they fall back to a catch-all constant.
 */
package com.nearme.sync.util;

public class EnumUtil {
    public enum PhoneType{ 
        TYPE_CUSTOM(0),
        TYPE_HOME(1),
        TYPE_MOBILE(2),
        TYPE_WORK(3),
        TYPE_FAX_WORK(4),
        TYPE_FAX_HOME(5),
        TYPE_PAGER(6),
        TYPE_OTHER(7),
        TYPE_CALLBACK(8),
        TYPE_CAR(9),
        TYPE_COMPANY_MAIN(10),
        TYPE_ISDN(11),
        TYPE_MAIN(12),
        TYPE_OTHER_FAX(13),
        TYPE_RADIO(14),
        TYPE_TELEX(15),
        TYPE_TTY_TDD(16),
        TYPE_WORK_MOBILE(17),
        TYPE_WORK_PAGER(18),
        TYPE_ASSISTANT(19),
        TYPE_MMS(20);
        /**
         * Set once by the constructor; the initial 0 is always overwritten.
         */
        private int value = 0; 

        // 定义私有变量

        private PhoneType(int value) { 
            // 构造函数，枚举类型只能为私有
            this.value = value;
        }

        /**
         * Maps each of 0..20 to the constant whose value() equals it, so valueOf(e.value()) gives
         * back e for every constant. For example, 17 gives TYPE_WORK_MOBILE, while 21 or -1 fall
         * through to default and give TYPE_OTHER, the same as 7.
         */
        public static PhoneType valueOf(int value) { 
            // 手写的从int到enum的转换函数
            switch (value) {
            case 0:
                return TYPE_CUSTOM;
            case 1:
                return TYPE_HOME;
            case 2:
                return TYPE_MOBILE;
            case 3:
                return TYPE_WORK;
            case 4:
                return TYPE_FAX_WORK;
            case 5:
                return TYPE_FAX_HOME;
            case 6:
                return TYPE_PAGER;
            case 7:
                return TYPE_OTHER;
            case 8:
                return TYPE_CALLBACK;
            case 9:
                return TYPE_CAR;
            case 10:
                return TYPE_COMPANY_MAIN;
            case 11:
                return TYPE_ISDN;
            case 12:
                return TYPE_MAIN;
            case 13:
                return TYPE_OTHER_FAX;
            case 14:
                return TYPE_RADIO;
            case 15:
                return TYPE_TELEX;
            case 16:
                return TYPE_TTY_TDD;
            case 17:
                return TYPE_WORK_MOBILE;
            case 18:
                return TYPE_WORK_PAGER;
            case 19:
                return TYPE_ASSISTANT;
            case 20:
                return TYPE_MMS;
            default:
                break;
            }

            return TYPE_OTHER;
        } 

        public int value() { 
            // 手写的从enum到int的转换函数

            return this.value;

        } 

    } 
    
    /**
     * IM枚举类
     */
    public enum ImType{
        /**
         * Codes 0..8 follow the platform's Im protocol numbering. PROTOCOL_CUSTOM uses -1, the
         * platform's custom-protocol code, instead of the next number in sequence.
         */
        PROTOCOL_AIM(0),
        PROTOCOL_MSN(1),
        PROTOCOL_YAHOO(2),
        PROTOCOL_SKYPE(3),
        PROTOCOL_QQ(4),
        PROTOCOL_GOOGLE_TALK(5),
        PROTOCOL_ICQ(6),
        PROTOCOL_JABBER(7),
        PROTOCOL_NETMEETING(8),
        PROTOCOL_CUSTOM(-1);
        
        private int value = 0;
        
        private ImType(int value) {
            this.value = value;
        }
        /**
         * Any code outside 0..8, including -1, returns PROTOCOL_CUSTOM, so a round trip through
         * value() and back holds here too.
         */
        public static ImType valueOf(int value) {
            switch (value) {
            case 0:
                return PROTOCOL_AIM;
            case 1:
                return PROTOCOL_MSN;
            case 2:
                return PROTOCOL_YAHOO;
            case 3:
                return PROTOCOL_SKYPE;
            case 4:
                return PROTOCOL_QQ;
            case 5:
                return PROTOCOL_GOOGLE_TALK;
            case 6:
                return PROTOCOL_ICQ;
            case 7:
                return PROTOCOL_JABBER;
            case 8:
                return PROTOCOL_NETMEETING;
            default:
                return PROTOCOL_CUSTOM;
            }
        }
        public int value() {
            return this.value;
        }
    }
    
    /**
     * Email枚举类
     */
    public enum EmailType{
        TYPE_CUSTOM(0),  // 自定义
        TYPE_HOME(1),    // 家庭
        TYPE_WORK(2),    // 工作
        TYPE_OTHER(3),   // 其他
        TYPE_MOBILE(4);  // 移动邮箱
        
        private int value = 0;
        
        private EmailType(int value) {
            this.value = value;
        }
        
        /**
         * Unknown codes such as 5 or -1 map to TYPE_OTHER (3), not to TYPE_CUSTOM (0).
         */
        public static EmailType valueOf(int value) {
             switch (value) {
             case 0:
                 return TYPE_CUSTOM;
             case 1:
                 return TYPE_HOME;
             case 2:
                 return TYPE_WORK;
             case 3:
                 return TYPE_OTHER;
             case 4:
                 return TYPE_MOBILE;
             default:
                 return TYPE_OTHER;
             }
        }
        
        public int value() {
            return this.value;
        }
    }
    
}
