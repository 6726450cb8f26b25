/*
 * Shared constants: the command keys under which BaseCommandExecutableScreen registers its
 * push-notification and logout listeners, other event keys, and fixed string and numeric values.
 */
package com.mirator.gdx_core;

public class Const {

	public static final String reportsEmail = "reports@mail.example";

	public static final String auth_srv_dns = "auth.server.example";

	/**
	 * These four keys carry the "push:" prefix; the incoming-message key below does not.
	 */
	public static final String event_Logout = "push:logout";
	public static final String event_PushNotification_Gift = "push:gift";
	public static final String event_PushNotification_invitedToGame = "push:invited";
	public static final String event_PushNotification_Friendship = "push:friend";

	public static final String event_PushNotification_IncomingMsg = "PrivateConv";

	public static final String event_UserProfilePublic = "UserProfilePublic";
	public static final String event_ChatRoomsList = "ChatLanguages";
	public static final String event_ChatHistory = "ChatHistory";
	public static final String event_Complaint = "Complaint";
	public static final String event_ChatMessage = "ChatMessage";

	public static final String PARTNER_APP_LOTO_PACKAGE = "com.lorlemex.loto";

	/**
	 * Fifteen values in strictly ascending order, so a larger index always gives a larger value.
	 */
	public static final long[] betCodes = {
			100,
			200,
			500,
			1000,
			2000,
			5000,
			10000,
			50000,
			100000,
			250000,
			500000,
			1000000,
			5000000,
			10000000,
			20000000
	};

}
