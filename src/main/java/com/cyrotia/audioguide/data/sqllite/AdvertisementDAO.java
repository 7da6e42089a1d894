/*
 * Loads banner ad documents from a SQLite document table and drops those from blacklisted
 * providers or not meant for the destination language. For each provider it keeps a
 * language-specific document over a general one, then passes the chosen set to
 * AdvertisementParser. The database handle and its file path come from a JsonDoc, and a closed
 * handle is reopened read-only from that path. A failed open, a failed query or a failed parse all
 * return an empty list.
 */
package com.cyrotia.audioguide.data.sqllite;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementParser;
import app.prefs.PreferenceStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.json.AdsBannerContentDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;
import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvertisementDAO {


	private static final String TAG = "AdvertisementDAO";
	private SQLiteDatabase database;
	private String dbFilePass;

	/**
	 * Holds the provider ids to skip. setAdsBlackSet replaces it as a whole, so it must be called
	 * before getAllAdvertisements to take effect.
	 */
	private Set<String> adsBlackSet = new HashSet();



	public AdvertisementDAO(JsonDoc jsonDoc) {
		this.database = jsonDoc.mDatabase;
		this.dbFilePass = jsonDoc.dbFilePass;
	}

	public List<AdvertisementItem> getAllAdvertisements()
	{
		List<AdvertisementItem> toReturnEmpty = new ArrayList();
		if (this.database == null || !this.database.isOpen()) {
			try {
				database = database.openDatabase(dbFilePass, null,
						android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
			} catch (Exception ex) {}
		}

		if ((database == null) || (!database.isOpen())) {
			return toReturnEmpty;
		}

		Map<String, AdsBannerContentDocWrapper> topPriority = new HashMap();
		Map<String, AdsBannerContentDocWrapper> secondPriority = new HashMap();
		List<AdvertisementItem> toReturnInit = toReturnEmpty;
		String destLang = PreferenceStore.instance.getDestinationLanguage().toLowerCase();
		Cursor cursor = null;
		try {
			Gson content = new Gson();
			cursor = database.rawQuery("select * from document where id like 'bannerContent%'", null);
			if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
				do {
					String docId = cursor.getString(1);
					// Ids are read as bannerContent_<provider> or bannerContent_<provider>_<lang>.
					// For example, "bannerContent_A_de" gives provider "A" and language "de".
					String[] s = docId.split("_");
					String provId = s[1];
					if (!adsBlackSet.contains(provId)) {
						String jsonDoc = cursor.getString(3);
						AdsBannerContentDoc toAdd = content.fromJson(jsonDoc, AdsBannerContentDoc.class);
						Set<Language> include = toAdd.languages.include;
						// An ad qualifies if its include set names the destination language, or if
						// the include set is empty and the exclude set does not name it. If the
						// destination has no matching Language constant, valueOf throws, and the
						// outer catch then returns an empty list.
						if (include.contains(Language.valueOf(destLang)) || ((include.isEmpty()) &&  (!toAdd.languages.exclude.contains(Language.valueOf(destLang))))) {
							String lang = null;
							if (s.length == 3) {
								lang = s[2];
							}
							AdsBannerContentDocWrapper wrapper = new AdsBannerContentDocWrapper(toAdd, provId, lang);
							// Rows without a language suffix are general fallbacks. Rows suffixed
							// with another language are dropped. A later row for the same provider
							// overwrites an earlier one.
							if (lang == null) {
								secondPriority.put(provId, wrapper);
							} else if (destLang.equals(lang)) {
								topPriority.put(provId, wrapper);
							}
						}
					}
				} while (cursor.moveToNext());
			}

			// Example with destination "de": rows A, A_de, B and C_fr give topPriority {A→A_de}
			// and secondPriority {A→A, B→B}. The merged map is then {A→A_de, B→B}.
			Map<String, AdsBannerContentDocWrapper> map = new HashMap();
			if (topPriority.size() > 0) {
				if (secondPriority.size() > 0) {
					Set<String> providerKeys = topPriority.keySet();
					// copy providers with the destination language
					map.putAll(topPriority);
					// add general providers that have no language specific entry
					Iterator<String> it = secondPriority.keySet().iterator();
					while (it.hasNext()) {
						String nextProviderId = it.next();
						if (!providerKeys.contains(nextProviderId)) {
							map.put(nextProviderId, secondPriority.get(nextProviderId));
						}
					}
				} else {
					//No general provider == no need to check for secondPriority
					map = topPriority;
				}
			} else {
				//no UNIQUE language == no need to check for topPriority
				map = secondPriority;
			}

			toReturnInit = AdvertisementParser.buildAdvertisements(map);
		} catch (Exception ex) {}finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		return toReturnInit;
	}

	/**
	 * Keeps a reference to the given set itself, so later changes the caller makes to that set are
	 * seen here.
	 */
	public void setAdsBlackSet(Set<String> blackset) {
		adsBlackSet = blackset;
	}

}
