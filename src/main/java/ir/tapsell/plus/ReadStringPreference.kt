/*
 * Reads the string stored under keyName from the holder's DataStore, mapping its data flow through
 * KeyFlowMapper in mode 2.
 */
package ir.tapsell.plus

import androidx.datastore.preferences.core.stringPreferencesKey

public class ReadStringPreference(
    public val keyName: String,
    public val dataStoreHolder: PreferenceKeyHolder
) {

    public suspend fun invokeSuspend(): Any? {
        val key = stringPreferencesKey(keyName)
        val contextSnapshot = this.dataStoreHolder.context

        val flow = contextSnapshot.dataStore.data
        // first() stops collecting after the first emitted value.
        val result = KeyFlowMapper(flow, key, 2).first()
        return result
    }
}
