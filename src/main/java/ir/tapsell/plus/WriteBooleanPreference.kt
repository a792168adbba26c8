/*
 * Sets the boolean preference named keyName to newValue in the holder's DataStore and returns the
 * Preferences snapshot after the change.
 */
package ir.tapsell.plus

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

public class WriteBooleanPreference(
    public val keyName: String,
    public val dataStoreHolder: PreferenceKeyHolder,
    public val newValue: Boolean
) {

    public suspend fun invokeSuspend(): Preferences {
        val preferenceKey = booleanPreferencesKey(keyName)
        val storeContext = dataStoreHolder.context

        val dataStore = storeContext.dataStore
        // DataStore's edit runs the block as one atomic update and suspends until it is written.
        return dataStore.edit { prefs ->
            prefs[preferenceKey] = newValue
        }
    }
}
