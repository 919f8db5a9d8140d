package com.cyverel.sdk.util;

import com.cyverel.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "users&lt;languageAppID&gt;" preference value: a JSON array of the users of this device,
 * the newest last.
 */
public class JSONOperate {
	private static JSONOperate instance = null;

	private JSONOperate() {
	}

	public static JSONOperate getInstance() {
		if (instance == null) {
			instance = new JSONOperate();
		}
		return instance;
	}

	public List<User> getListFromJson(String json) {
		List<User> users = new ArrayList<User>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				User user = new User();
				user.setUsername(object.optString("username", null));
				user.setPassword(object.optString("password", null));
				user.setSessionkey(object.optString("sessionkey", null));
				user.setIsAuto(object.optBoolean("isAuto"));
				user.setIsKeepPwd(object.optBoolean("isKeepPwd"));
				user.setIsDelete(object.optBoolean("isDelete"));
				user.setLoginCount(object.optInt("loginCount"));
				users.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * @return the newest user, an empty User when there is none
	 */
	public User getLastUser(String json) {
		List<User> users = getListFromJson(json);
		if (users.isEmpty()) {
			return new User();
		}
		return users.get(users.size() - 1);
	}

	/**
	 * @return the user of that name, any case; an empty User when there is none
	 */
	public User getUserByUsername(String json, String username) {
		for (User user : getListFromJson(json)) {
			if (username.equalsIgnoreCase(user.getUsername())) {
				return user;
			}
		}
		return new User();
	}

	/**
	 * Replaces the entry of that name (any case) with user, now the newest.
	 */
	public String addUser(String json, User user) {
		List<User> users = getListFromJson(json);
		for (int i = users.size() - 1; i >= 0; i--) {
			if (user.getUsername().equalsIgnoreCase(users.get(i).getUsername())) {
				users.remove(i);
			}
		}
		users.add(user);
		return toJson(users);
	}

	/**
	 * Removes the entry of exactly that name.
	 */
	public String removeUserByUsername(String json, String username) {
		List<User> users = getListFromJson(json);
		for (int i = users.size() - 1; i >= 0; i--) {
			if (username.equals(users.get(i).getUsername())) {
				users.remove(i);
			}
		}
		return toJson(users);
	}

	/**
	 * Adds the names not yet stored as new users.
	 * 
	 * @param usernames
	 *            oldest first
	 */
	public String saveUser(String json, String[] usernames) {
		List<User> users = getListFromJson(json);
		for (String username : usernames) {
			boolean found = false;
			for (User user : users) {
				if (username.equalsIgnoreCase(user.getUsername())) {
					found = true;
				}
			}
			if (!found) {
				User user = new User();
				user.setUsername(username);
				users.add(user);
			}
		}
		return toJson(users);
	}

	private String toJson(List<User> users) {
		JSONArray array = new JSONArray();
		try {
			for (User user : users) {
				JSONObject object = new JSONObject();
				object.put("username", user.getUsername());
				object.put("password", user.getPassword());
				object.put("sessionkey", user.getSessionkey());
				object.put("isAuto", user.getIsAuto());
				object.put("isKeepPwd", user.getIsKeepPwd());
				object.put("isDelete", user.getIsDelete());
				object.put("loginCount", user.getLoginCount());
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
