/*
 * Keeps recent search keywords, loaded from and saved back to the "search_histroy" preference key
 * as a whole SearchHistory object after each change. Once the list holds ten or more entries, the
 * oldest is dropped whenever a keyword is added.
 */
package com.sydanix.icommunity.data;

import com.sydanix.icommunity.AppPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchHistory implements Serializable {

	private static final long serialVersionUID = 7247714666080613254L;
	private List<HisBean> hisList = new ArrayList<HisBean>();

	public SearchHistory() {
		super();
		// Loads the saved list at construction, so a new instance starts with the stored history.
		setHisList();
	}

	public List<HisBean> getHisList() {
		return hisList;
	}

	public void setHisList() {
		// Adopts the list of the stored SearchHistory object. If nothing is stored, the empty list
		// from the field initializer stays.
		if (AppPreference.getObject("search_histroy") != null) {
			hisList = ((SearchHistory) AppPreference.getObject("search_histroy"))
					.getHisList();
		}
	}

	public void addHisList(String key) {
		// With ten entries, index 0 (the oldest) is removed before appending, so the size stays
		// ten. The same keyword added twice is kept twice.
		if (hisList.size() > 9) {
			hisList.remove(0);
			hisList.add(new HisBean().setKeyword(key));
			AppPreference.putObject("search_histroy", this);
		} else {
			hisList.add(new HisBean().setKeyword(key));
			AppPreference.putObject("search_histroy", this);
		}
	}

	public void clearHisList() {
		// Empties the list in place, then saves, so the stored history also becomes empty.
		this.getHisList().clear();
		AppPreference.putObject("search_histroy", this);
	}
}
