/*
 * Builds the home screen model from a response object. It holds counters such as keys and gem, the
 * list of home items, two target dates computed at parse time, and the list of activity entries.
 * Items of type 0 each take the next number from a shuffled 0 to 4 sequence, which HomeDataItem
 * uses to pick a background colour; other items get -1. Both dates are offsets from current_date,
 * which is set to the moment of parsing.
 */
package com.renvelor.aiyo.bean;

import android.content.Context;

import com.renvelor.aiyo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData implements Serializable{

	/**
	 *         首页数据bean
	 */

	private static final long	serialVersionUID	= 1L;

	private int					key_time;
	private int					keys;
	private int					gem;
	private String				next_time;
	private int					to_next_key;
	private int					to_next_time;
	private List<HomeDataItem>	variables;
	private List<HomeDataAct>	dataActs;
	private String				next_key_date;							/* 下一次key增加的日期 */
	private String				current_date;							/* 当前日期 */
	private String				to_next_refresh_date;					/* 下一次刷新的日期 */

	public static HomeData parse(Context context, JSONObject jsonObject) {
		HomeData homeData = null;
		if (jsonObject != null) {
			homeData = new HomeData();
			homeData.setKey_time(jsonObject.optInt("key_time"));
			homeData.setKeys(jsonObject.optInt("keys"));
			homeData.setGem(jsonObject.optInt("gem"));
			homeData.setNext_time(jsonObject.optString("next_time"));
			homeData.setTo_next_key(jsonObject.optInt("to_next_key"));
			homeData.setTo_next_time(jsonObject.optInt("to_next_time"));
			homeData.setCurrent_date(StringUtils.DateToStr(new Date()));
			
			/* 首页主要内容 */
			homeData.setVariables(new ArrayList<HomeDataItem>());
			JSONArray jsonArray = jsonObject.optJSONArray("variables");
			// Shuffled once per parse, so the first five type-0 items get different numbers. With
			// a sequence of 3,0,4,1,2, the first type-0 item gets 3 and the next gets 0, whatever
			// non-type-0 items lie between them.
			ArrayList<Integer> randomNumList = getRandomNumList(5);
			// j advances only on type-0 items, so it counts the colour numbers used, while i walks
			// every element.
			for (int i = 0, j = 0; i < jsonArray.length(); i++) {
				if (jsonArray.optJSONObject(i).optInt("type") == 0) {
					homeData.getVariables().add(HomeDataItem.parse(context, jsonArray.optJSONObject(i), randomNumList.get(j++)));
				} else {
					homeData.getVariables().add(HomeDataItem.parse(context, jsonArray.optJSONObject(i), -1));
				}					
			}
			
			/* 时间设置 */
			homeData.setNext_key_date(StringUtils.getNextTime(homeData.getCurrent_date(), homeData.to_next_key));
			homeData.setTo_next_refresh_date(StringUtils.getNextTime(homeData.getCurrent_date(), homeData.getTo_next_time()));

			/* 动态数据 */
			JSONArray jaActs = jsonObject.optJSONArray("acts");
			// The acts list is created even when acts is absent, so getDataActs is non-null after
			// parse. Each act also receives its array index.
			homeData.setDataActs(new ArrayList<HomeDataAct>());
			if (jaActs != null && jaActs.length() != 0) {
				for (int i = 0; i < jaActs.length(); i++) {
					homeData.getDataActs().add(HomeDataAct.parse(jaActs.optJSONObject(i), i));
				}
			}
		}
		return homeData;
	}

	/** 返回0到max-1的不重复随机排列 */
	private static ArrayList<Integer> getRandomNumList(int max) {
		// Uses rejection sampling: a draw that hits an index already marked in bool is drawn
		// again, so later picks need more retries as fewer indices stay free. For max 3, draws of
		// 1, 1, 2, 0 give 1,2,0, with the second 1 rejected. A max of 0 returns an empty list.
		ArrayList<Integer> retNumList = new ArrayList<Integer>();
		Random rand = new Random();
		int index = 0;
		boolean[] bool = new boolean[max];
		for (int i = 0; i < max; i++) {
			do {
				index = rand.nextInt(max);
			} while (bool[index]);
			bool[index] = true;
			retNumList.add(index);
		}
		return retNumList;
	}

	public String getNext_time() {
		return next_time;
	}

	public void setNext_time(String next_time) {
		this.next_time = next_time;
	}

	public int getKeys() {
		return keys;
	}

	public void setKeys(int keys) {
		this.keys = keys;
	}

	public int getGem() {
		return gem;
	}

	public void setGem(int gem) {
		this.gem = gem;
	}

	public int getTo_next_time() {
		return to_next_time;
	}

	public void setTo_next_time(int to_next_time) {
		this.to_next_time = to_next_time;
	}

	public int getKey_time() {
		return key_time;
	}

	public void setKey_time(int key_time) {
		this.key_time = key_time;
	}

	public int getTo_next_key() {
		return to_next_key;
	}

	public void setTo_next_key(int to_next_key) {
		this.to_next_key = to_next_key;
	}

	public List<HomeDataItem> getVariables() {
		return variables;
	}

	public void setVariables(List<HomeDataItem> variables) {
		this.variables = variables;
	}

	public String getNext_key_date() {
		return next_key_date;
	}

	public void setNext_key_date(String next_key_date) {
		this.next_key_date = next_key_date;
	}

	public String getCurrent_date() {
		return current_date;
	}

	public void setCurrent_date(String current_date) {
		this.current_date = current_date;
	}

	public String getTo_next_refresh_date() {
		return to_next_refresh_date;
	}

	public void setTo_next_refresh_date(String to_next_refresh_date) {
		this.to_next_refresh_date = to_next_refresh_date;
	}

	public List<HomeDataAct> getDataActs() {
		return dataActs;
	}

	public void setDataActs(List<HomeDataAct> dataActs) {
		this.dataActs = dataActs;
	}
}
