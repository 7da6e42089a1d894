package app.prefs

import android.content.SharedPreferences

/**
 * Registered by the preferences store on the app's SharedPreferences; the store keeps a strong
 * reference to it. No reaction to a change is known from the callers.
 */
class PreferenceChangeListener(@JvmField val store: PreferenceStore) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }
}
