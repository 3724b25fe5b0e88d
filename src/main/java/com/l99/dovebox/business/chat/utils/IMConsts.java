/*
 * Constants shared across the chat code: broadcast action names, IQ status codes, dialog ids,
 * intent extra keys, XMPP element names and namespaces, multi-user chat room configuration fields
 * and error codes.
 */
package com.l99.dovebox.business.chat.utils;

public class IMConsts {

    //IM资源
    public static final String IM_RESOURCE = "com.l99.DoveBox:::1.0:::android:::YOUR_APP_UUID";

    // ACTION包名
    public static final String ACTION_ORGA_PRESENCE = "dovebox_action_orga_presence";
    public static final String ACTION_ORGA_MEMBERS = "dovebox_action_orga_members";
    public static final String ACTION_ORGA_DISTRIBUTE = "dovebox_action_orga_distribute";

    // IQ status
    public static final int ERROR = 65538;

    /**
     * Derived from ERROR so the three status codes stay distinct and consecutive: NEXT is 65537
     * and STOP is 65536.
     */
    public static final int NEXT = ERROR - 1;

    public static final int STOP = ERROR - 2;

    /**
     * Equals 256.
     */
    public static final int EVENT_PLAY_OVER = 1 << 8;

    public static final int DIALOG_EXCEPTION = -1;

    /**
     * Dialog ids; each must stay distinct from the others.
     */
    public static final int DIALOG_MAXID_SETTING = 10000;

    public static final int DIALOG_NOT_VIDEO = 12121;

    public static final int DIALOG_ADD = 12252;

    // extra
    public static final String KEY_MUC = "muc";

    /**
     * Intent extra keys; sender and receiver must use the same constant.
     */
    public static final String KEY_NEW_MESSAGE = "new_message";

    public static final String KEY_FEEDBACK = "feedback";

    /**
     * ChatUtils.forwardMsg puts the serialized ChatMessage under this key.
     */
    public static final String KEY_FORWARD_MSG = "forward";

    public static final String KEY_SHARE_CONTENT = "share_content";

    /**
     * 代表错误地代码,以便统一替换
     */
    public static final String KEY_ERROR_CODE = "error_code";

    public static final String KEY_AUDIO_PATH = "audio_path";

    public static final String KEY_VIDEO_ROTATE = "video_rotate";
    public static final String KEY_VIDEO_PATH = "video_path";
    public static final String KEY_DURATION = "duration";
    /**
     * Same value as ChatUtils.MUC_HISTORY_NUM but a separate constant, so changing one leaves the
     * other as it is.
     */
    public static final int MUC_HISTORY_NUM = 9;

    public static final String ELEMENT_NAME_SENDTIME = "sendTime";
    public static final String ELEMENT_NAME_USERINFO = "userInfo";
    public static final String ELEMENT_NAME_TOUSERINFO = "toUserInfo";
    public static final String ELEMENT_NAME_DELAY = "delay";
    public static final String ELEMENT_NAME_CUSTOM = "custom";

    public static final String NAME_SPACE_SENDTIME =
            "http://im.example/protocols/message#send_time";
    public static final String NAME_SPACE_USERINFO =
            "http://im.example/protocols/message#user_info";
    /**
     * The standard XMPP client namespace.
     */
    public static final String NAME_SPACE_TOUSERINFO = "jabber:client";
    public static final String NAME_SPACE_FILE =
            "http://im.example/protocols/message#file";
    /**
     * The standard XMPP delayed-delivery namespace.
     */
    public static final String NAME_SPACE_DELAY = "urn:xmpp:delay";

    public static final String KEY_ORG_MSG = "org_msg";
    public static final String KEY_ORG_PRESENCE = "org_presence";
    public static final String KEY_ORG_PRESENCE_MEMBER = "member";
    public static final String KEY_ORG_PRESENCE_ISAVAILABLE = "isAvailable";
    public static final String KEY_ORG_MEMBERS = "org_members";
    public static final String KEY_ORG_LONG_NO = "org_long_no";
    public static final String KEY_ORG_TIME = "key_org_time";


    /**
     * Field variables of the standard XMPP multi-user chat room configuration form.
     */
    public static final String VARIABLE_ROOMDESC =
            "muc#roomconfig_roomdesc";
    public static final String VARIABLE_PASSWORDPROTECTEDROOM =
            "muc#roomconfig_passwordprotectedroom";
    public static final String VARIABLE_ROOMSECRET =
            "muc#roomconfig_roomsecret";
    public static final String VARIABLE_PERMANENTROOM =
            "muc#roomconfig_persistentroom";
    public static final String VARIABLE_MEMBERSONLY =
            "muc#roomconfig_membersonly";

    //包含错误代码的xmpp错误包
    public static final int ERROR_CODE_ISBLACK = 511;
    public static final int ERROR_CODE_NOTFRIEND = 512;
}
