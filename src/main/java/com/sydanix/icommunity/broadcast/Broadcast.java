/*
 * Holds the action strings that the app's receivers match against with equals, so a sender and a
 * receiver agree only when both use these exact constants.
 */
package com.sydanix.icommunity.broadcast;

public class Broadcast {

	public interface Data {
		//消息
		interface Message {
			String REFRESH_UNDER_COUNT = "B.BROADCAST.DATA.MESSAGE.REFRESH_UNDER_COUNT";
		}
		//社区切换
		interface Community {
			String SWITCH = "BROADCAST.DATA.COMMUNITY.SWITCH";
		}
		//邻里会话
		interface Conversation {
			String REFRESH = "BROADCAST.DATA.CONVERSATION.REFRESH";
		}
		//用户
		interface User {
			String LOG = "BROADCAST.DATA.USER.LOG";
		}
	}
}
