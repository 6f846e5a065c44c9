/*
 * Represents one private conversation through the other user's uid, nick and avatar plus the
 * latest message. The list parse merges a server array of conversations into an existing list.
 * Each entry goes through the single parse, which stores every message through AppContext.dbUtils.
 * The merged list is then sorted with ChatBeanComparator.
 */
package com.renvelor.aiyo.bean;

import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.utils.ChatBeanComparator;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nick;
	private String avatar;
	private Message message;
	private int isReaded;
	private String talkId;

	/**
	 * Changes chatList in place and returns it, and a null or empty array returns it untouched.
	 * chatList must not be null, or the first new conversation throws and the catch returns it as
	 * it is.
	 */
	public static List<ChatBean> parse(JSONArray jsonArray,
			List<ChatBean> chatList, UserInfo userInfo) {

		try {
			if (jsonArray == null || jsonArray.length() == 0)
				return chatList;
			for (int i = 0; i < jsonArray.length(); i++) {
				// An entry without messages parses to null and leaves the existing conversation.
				ChatBean chatBean = ChatBean.parse(jsonArray.optJSONObject(i),
						userInfo);
				// Old entries whose uid matches the incoming entry's uid are removed before the
				// new bean is appended.
				if (chatBean != null && chatList.size() != 0) {
					for (int j = 0; j < chatList.size(); j++) {
						if (!StringUtils.isEmpty(chatList.get(j).getUid())) {
							if (chatList
									.get(j)
									.getUid()
									.equals(jsonArray.optJSONObject(i).optString(
											"uid"))) {
								chatList.remove(j);
							}
						}
					}
				}
				if (chatBean != null) {
					chatList.add(chatBean);
				}

			}
			// Sorting happens once, after all merges, and ChatBeanComparator decides the order.
			if (chatList != null && chatList.size() != 0) {
				ChatBeanComparator comparator=new ChatBeanComparator();
				Collections.sort(chatList, comparator);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatList;
	}

	/**
	 * Returns null for a null object, and also for an entry with no mes messages even though a
	 * bean was already built.
	 */
	public static ChatBean parse(JSONObject jsonObject, UserInfo userInfo) {
		ChatBean chatBean = null;
		if (jsonObject == null) {
			chatBean = null;
		} else {
			chatBean = new ChatBean();
			chatBean.setAvatar(jsonObject.optString("avatar"));
			chatBean.setNick(jsonObject.optString("nick"));
			chatBean.setUid(jsonObject.optString("uid"));
			// Each freshly parsed conversation starts as unread (0).
			chatBean.setIsReaded(0);
			JSONArray array = jsonObject.optJSONArray("mes");
			if (array == null || array.length() == 0) {
				return null;
			}
			for (int i = 0; i < array.length(); i++) {

				// userInfo must be non-null whenever there are messages, because its uid is passed
				// to Message.parse.
				Message message = Message.parse(array.optJSONObject(i),
						userInfo.getUid());
				if (message != null) {
					message.setHead(chatBean.getAvatar());
					message.setUid(chatBean.getUid());
					message.setNick(chatBean.getNick());
					// Each non-null message overwrites this field, so the last one in array order
					// is kept.
					chatBean.setMessage(message);// 保存最近的一条消息
					try {
						// Every parsed message is saved to the database. A DbException is printed,
						// and the message still counts as the latest.
						AppContext.dbUtils.save(message);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return chatBean;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public String getTalkId() {
		return talkId;
	}

	public void setTalkId(String talkId) {
		this.talkId = talkId;
	}

}
