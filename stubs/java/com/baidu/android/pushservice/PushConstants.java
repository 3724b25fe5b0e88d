// Stand-in for the Baidu push service SDK's PushConstants (not served by any registry): the broadcast the push
// service sends the app when a message for it arrives, and the extra that holds the message.
package com.baidu.android.pushservice;

public class PushConstants {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
}
