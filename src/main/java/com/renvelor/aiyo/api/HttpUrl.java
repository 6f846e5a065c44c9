/*
 * Holds the relative request paths for the app's server API as string constants, each pointing at
 * a PHP entry script with g, m and a query parameters. UrlManager.getHttpUrl turns any of them
 * into a full address by putting the fixed server root in front. Several constants are built from
 * HTTP_SQUARE plus an a parameter. Because they join only constants, they are compile-time
 * constants themselves and are copied into every class that reads them, so a change here needs
 * those classes recompiled.
 */
package com.renvelor.aiyo.api;

/**
 * The class has only static final strings, with no state and no methods, so nothing has to be
 * created or called in any order.
 */
public class HttpUrl {
	/**
	 * Every path targets index_new.php with g=app1, where m picks the module and a the action, so
	 * a new endpoint follows this same pattern with new m and a values.
	 */
	public static final String HTTP_REGISTER_URL = "index_new.php?g=app1&m=Member&a=register";
	public static final String HTTP_GET_VERIFY_CODE_URL = "index_new.php?g=app1&m=Member&a=get_verif";
	public static final String HTTP_LOGIN_URL = "index_new.php?g=app1&m=Member&a=login";
	/**
	 * This is the same query string as HTTP_MODIFY_USER_INFO_URL below, so both constants address
	 * one endpoint.
	 */
	public static final String HTTP_EDIT_INFO_URL = "index_new.php?g=app1&m=Space&a=edit_info";
	public static final String HTTP_EDIT_TAGS_URL = "index_new.php?g=app1&m=Space&a=edit_tags";
	/**
	 * This is the create_order action in the Space module, while HTTP_ORDER_COMBO is a separate
	 * action in the Pay module.
	 */
	public static final String HTTP_ORDER_DIAMONDS = "index_new.php?g=app1&m=Space&a=create_order";
	public static final String HTTP_UPDATE_HEAD_URL = "index_new.php?g=app1&m=Space&a=change_avatar";
	public static final String HTTP_UPLOAD_ALBUM_URL = "index_new.php?g=app1&m=Space&a=album_up";
	public static final String HTTP_DEL_ALBUM_URL = "index_new.php?g=app1&m=Space&a=del_album";
	public static final String HTTP_CHANGE_PASSWORD_URL="index_new.php?g=app1&m=Member&a=edit_pwd";
	public static final String HTTP_HOME_URL = "index_new.php?g=app1&m=Index&a=index_onepsix";
	/**
	 * It carries no a parameter, and the constants below append one with "&a=". For example,
	 * HTTP_ACTIVITY_LIST becomes index_new.php?g=app1&m=Square&a=get_activity_list.
	 */
	public static final String HTTP_SQUARE = "index_new.php?g=app1&m=Square";
	public static final String HTTP_ACTIVITY_LIST = HTTP_SQUARE + "&a=get_activity_list";
	public static final String HTTP_INTERVIEW_LIST = HTTP_SQUARE + "&a=get_interview_list";
	public static final String HTTP_LOVE_TEST_LIST = HTTP_SQUARE + "&a=get_tglist";
	public static final String HTTP_GET_TOPIC_LIST = "index_new.php?g=app1&m=Topic&a=index";
	public static final String HTTP_MY_ACTIVITY_LIST = HTTP_SQUARE + "&a=get_taractivity_list";
	/**
	 * It pairs with HTTP_LOVE_TEST_GET_RESULT, which names the same Square module in full instead
	 * of building on HTTP_SQUARE.
	 */
	public static final String HTTP_LOVE_TEST_UP_RESULT = HTTP_SQUARE + "&a=up_result";
	public static final String HTTP_INTERVIEW_DETAIL = HTTP_SQUARE + "&a=get_interview_v3";
	public static final String HTTP_ACTIVITY_DETAIL = HTTP_SQUARE + "&a=get_activity";
	public static final String HTTP_LOVE_TEST_DETAIL = HTTP_SQUARE + "&a=get_tqa";
	public static final String HTTP_ACTIVITY_COMMENT = HTTP_SQUARE + "&a=activity_comment";
	/**
	 * The Share module constants (activity, interview, tqa, topic, themostone) differ only in
	 * their a value.
	 */
	public static final String HTTP_SHARE_ACTIVITY = "index_new.php?g=app1&m=Share&a=activity";
	public static final String HTTP_SHARE_INTERVIEW = "index_new.php?g=app1&m=Share&a=interview";
	public static final String HTTP_SHARE_LOVE_TEST = "index_new.php?g=app1&m=Share&a=tqa";
	public static final String HTTP_JOIN_ACTIVITY = HTTP_SQUARE + "&a=sign_up";
	public static final String HTTP_HOME_AD = "index_new.php?g=app1&m=Index&a=get_ad_table_ceil_new_v4";
	public static final String HTTP_FIND = HTTP_SQUARE + "&a=index_nsqp_v3";
	/**
	 * It uses the same themostone action as HTTP_GET_MATCH_DATA, but in the Share module rather
	 * than Index, so the two requests differ in m.
	 */
	public static final String HTTP_FIND_MATCH_LOVE = "index_new.php?g=app1&m=Share&a=themostone";
	
	/**
	 * The four Talk constants here differ only in a: getmessage, sendmessage, entrytalk and
	 * exittalk.
	 */
	public static final String HTTP_GET_GROUP_TALK = "index_new.php?g=app1&m=Talk&a=getmessage";
	public static final String HTTP_SEND_GROUP_TALK = "index_new.php?g=app1&m=Talk&a=sendmessage";
	public static final String HTTP_ENTRY_GROUP_TALK = "index_new.php?g=app1&m=Talk&a=entrytalk";
	public static final String HTTP_EXIT_GROUP_TALK = "index_new.php?g=app1&m=Talk&a=exittalk";
	public static final String HTTP_GET_MATCH_DATA = "index_new.php?g=app1&m=Index&a=themostone";
	/**
	 * It uses the same Index module as HTTP_GET_MATCH_DATA, with the themostone_check action.
	 */
	public static final String HTTP_GET_MATCH_DATA_AGAIN = "index_new.php?g=app1&m=Index&a=themostone_check";

	public static final String HTTP_SHARE_TOPIC = "index_new.php?g=app1&m=Share&a=topic";
	/**
	 * 	爱友圈获取评论回复
	 */
	public static final String HTTP_REPLY_COMMENT = "index_new.php?g=app1&m=Topic&a=comment";
	/**
	 * 	爱友圈评论是否感兴趣
	 */
	public static final String HTTP_COMMENT_GIVE_POINT = "index_new.php?g=app1&m=Topic&a=give_point";
	/**
	 * 	用户查看未查看过的私信
	 */
	public static final String HTTP_OPEN_KEY_TALK_MEMBER = "index_new.php?g=app1&m=Talk&a=open_key_tmember";
	/**
	 * 群聊成员
	 */
	public static final String HTTP_GROUP_MEMBERS = "index_new.php?g=app1&m=Talk&a=talk_members";
	/**
	 * 	查看活动未查看过的会员
	 */
	public static final String HTTP_OPEN_KEY_ACTIVITY_MEMBER = "index_new.php?g=app1&m=Square&a=open_key_amember";
	/**
	 * 	查看爱友圈未查看过的会员
	 */
	public static final String HTTP_OPEN_COMMENT_MEMBER = "index_new.php?g=app1&m=Topic&a=open_topic_member";
	/**
	 *	活动成员列表 
	 */
	public static final String HTTP_ACTIVITY_MEMBERS = "index_new.php?g=app1&m=Square&a=activity_member_list"; 
	
	/**
	 * 	赞我的
	 */
	public static final String HTTP_ME_LIKE_URL = "index_new.php?g=app1&m=Space&a=love_list&tdr=0";
	/**
	 * 	查看赞我的
	 */
	public static final String HTTP_LIKE_ME_URL = "index_new.php?g=app1&m=Space&a=love_list&tdr=1";
	/**
	 * 	赞别人的
	 */
	public static final String HTTP_LIKE_OTHER_URL="index_new.php?g=app1&m=Interact&a=likey";
	/**
	 * 	取消赞别人的
	 */
	public static final String HTTP_UNLIKE_OTHER_URL = "index_new.php?g=app1&m=Interact&a=unlikey";
	/**
	 * 	举报用户
	 */
	public static final String HTTP_JU_BAO_URL = "index_new.php?g=app1&m=Interact&a=t_inform";
	/**
	 * 	屏蔽用户
	 */
	public static final String HTTP_SHIELD_USER_URL = "index_new.php?g=app1&m=Interact&a=Shielding";
	/**
	 * 	取消屏蔽用户
	 */
	public static final String HTTP_UNSHIELD_USER_URL = "index_new.php?g=app1&m=Interact&a=unShielding";
	/**
	 * 	修改用户信息
	 */
	public static final String HTTP_MODIFY_USER_INFO_URL = "index_new.php?g=app1&m=Space&a=edit_info";
	/**
	 * 	发送私信
	 */
	public static final String HTTP_SEND_MESSAGE_URL = "index_new.php?g=app1&m=Interact&a=send_message";
	/**
	 * 	获取红娘贴士列表
	 */
	public static final String HTTP_GUIDE_MESSAGE_URL = "index_new.php?g=app1&m=Interact&a=guide_message";
	/**
	 * 	修改用户择偶条件
	 */
	public static final String HTTP_MODIFY_REQ_INFO_URL = "index_new.php?g=app1&m=Space&a=edit_rinfo";
	
	/**
	 * This is the open_key action of the Index module. The open_key_* constants above are separate
	 * actions in the Talk, Square and Topic modules.
	 */
	public static final String HTTP_HOME_OPEN_KEY = "index_new.php?g=app1&m=Index&a=open_key";
	/**
	 * 	搭讪留言列表
	 */
	public static final String HTTP_GET_MESSAGE_URL = "index_new.php?g=app1&m=Space&a=get_message";
	
	/**
	 * It is written out in full, yet equals HTTP_SQUARE + "&a=get_result", so changing HTTP_SQUARE
	 * would not update it.
	 */
	public static final String HTTP_LOVE_TEST_GET_RESULT = "index_new.php?g=app1&m=Square&a=get_result";
	/**
	 * 	发送直播码
	 */
	public static final String HTTP_POST_LIVE_CODE = "index_new.php?g=app1&m=Talk&a=livecode";
	/**
	 * 发送红娘鼓励消息
	 */
	public static final String HTTP_CONTACT_AIYO = "index_new.php?g=app1&m=Interact&a=send_message_hn";
	/**
	 * 面谈师介绍
	 */
	public static final String HTTP_ABOUT_AIYO = "index_new.php?g=app1&m=Index&a=about_hn_v2";
	/**
	 * 关于我们
	 */
	public static final String HTTP_ABOUT_US = "index_new.php?g=app1&m=Index&a=about_us";
	/**
	 * 	获得声音和图片的默认语句
	 */
	public static final String HTTP_GET_TAGS_V2_URL="index_new.php?g=app1&m=Space&a=get_tags_v2";
	/**
	 * 	获取TOKEN
	 */
	public static final String HTTP_OTHER_URL = "index_new.php?g=app1&m=Space";
	/**
	 * 	获取开机广告
	 */
	public static final String HTTP_GET_ADS_URL = "index_new.php?g=app1&m=Index&a=get_ad";
	/**
	 * 获取开机首图广告
	 */
	public static final String HTTP_GET_FIRST_AD = "index_new.php?g=app1&m=Index&a=get_fad_v2"; 
	/**
	 * 	退出登录
	 */
	public static final String HTTP_LOGOUT_URL = "index_new.php?g=app1&m=Member&a=login_out";
	/**
	 * 	下定获取表单数据
	 */
	public static final String HTTP_GET_DEAL = "index_new.php?g=app1&m=Member&a=get_deal";	
	/**
	 * 	获取约会城市
	 */
	public static final String API_GET_CITIES = "index_new.php?g=app1&m=Space&a=get_places";
	/**
	 * 订单优惠信息
	 */
	public static final String HTTP_ORDER_COMBO = "index_new.php?g=app1&m=Pay&a=order_combo";
	/**
	 * 获取我的账户信息
	 */
	public static final String HTTP_MY_ACCOUNT = "index_new.php?g=app1&m=Space&a=account";
	/**
	 * 获取历史消费记录
	 */
	public static final String HTTP_PURCHASE_HISTORY = "index_new.php?g=app1&m=Space&a=order_list";
	/**
	 * 获取历史匹配登记记录
	 */
	public static final String HTTP_GET_MATCH_HISTORY = "index_new.php?g=app1&m=Interact&a=themostone_records";
	
	/**
	 * This is the share_gem action in the Space module, like the account and order_list constants
	 * above.
	 */
	public static final String HTTP_SHARE_GET_GEM = "index_new.php?g=app1&m=Space&a=share_gem";
	

}
