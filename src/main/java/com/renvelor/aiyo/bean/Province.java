package com.renvelor.aiyo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A province with its city names, from "place". Also the event ChooseCityActivity posts with the
 * chosen location: name is the province ("" for a municipality) and chooseCity the city.
 */
public class Province {
	private String name;
	private String chooseCity;
	private List<String> cities;

	public Province() {
	}

	public Province(String name, String chooseCity, List<String> cities) {
		this.name = name;
		this.chooseCity = chooseCity;
		this.cities = cities;
	}

	public static List<Province> parse(JSONArray array) {
		ArrayList<Province> list = new ArrayList<Province>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				ArrayList<String> cities = new ArrayList<String>();
				JSONArray ja = o.optJSONArray("city");
				for (int j = 0; ja != null && j < ja.length(); j++)
					cities.add(ja.optString(j));
				list.add(new Province(o.optString("name"), "", cities));
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getChooseCity() {
		return chooseCity;
	}

	public List<String> getCities() {
		return cities;
	}
}
