/*
 * Sorts chat entries newest first by the numeric time of their messages. An entry with no message,
 * an unparsable time or a null bean is reported as equal to the other entry.
 */
package com.renvelor.aiyo.utils;

import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.Message;

import java.util.Comparator;

/**
 * 聊聊界面对列表进行排序
 */
public class ChatBeanComparator  implements Comparator<ChatBean>{

	@Override
	public int compare(ChatBean bean1, ChatBean bean2) {
		try {
			Message mes1 = bean1.getMessage();
			Message mes2 = bean2.getMessage();
			if (mes1 != null && mes2 != null) {
				long time1 = Long.parseLong(bean1.getMessage().getTime());
				long time2 = Long.parseLong(bean2.getMessage().getTime());
				// Descending order: times 5 and 9 return 1, so the entry at 9 comes first.
				return (time1 < time2) ? 1 : ((time1 > time2) ? -1 : 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}
