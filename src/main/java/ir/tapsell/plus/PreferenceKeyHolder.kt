/*
 * Stores the app's preferences in one DataStore per file and reads them back. PreferenceKeyHolder
 * writes strings, while ListSerializer and decodeValue turn a prefixed JSON string back into a
 * list. KeyFlowMapper picks one key out of each snapshot, and first takes the first value and
 * stops the upstream, using the holder and abort types defined here.
 */
package ir.tapsell.plus

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import java.io.File

/** The prefix that CollectionCoroutine writes before a serialized list. */
internal const val LIST_PREFIX: String = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"

/** The app's preferences, in the store of its context. */
public class PreferenceKeyHolder(public val context: Context) {
    public val serializer: ListSerializer = ListSerializer

    /**
     * edit is an atomic read-modify-write that suspends until the change is persisted, so a read
     * made after putString returns sees the value.
     */
    public suspend fun putString(key: String, value: String) {
        context.dataStore.edit { it[stringPreferencesKey(key)] = value }
    }
}

/** Turns a list into JSON text and back. */
public object ListSerializer {
    public fun encode(list: List<*>): String = JSONArray(list).toString()

    /**
     * JSONArray.get gives org.json values, so a nested array comes back as a JSONArray, not as a
     * List.
     */
    public fun decode(text: String): List<Any?> = JSONArray(text).let { array -> List(array.length()) { array.get(it) } }
}

private val dataStores = HashMap<String, DataStore<Preferences>>()

/** The app's preferences DataStore: one instance per file, as DataStore requires. */
public val Context.dataStore: DataStore<Preferences>
    get() {
        val file = File(filesDir, "datastore/connect.preferences_pb")
        // The lock stops two threads from both missing the map and each creating a store for the
        // same path.
        return synchronized(dataStores) {
            dataStores.getOrPut(file.path) { PreferenceDataStoreFactory.create { file } }
        }
    }

/** A stored list comes back as the list, any other value as it is. */
public fun decodeValue(stored: Any?, serializer: ListSerializer): Any? =
    if (stored is String && stored.startsWith(LIST_PREFIX)) serializer.decode(stored.substring(LIST_PREFIX.length)) else stored

/** The value stored under key in each snapshot of flow. */
public class KeyFlowMapper(
    public val flow: Flow<Preferences>,
    public val key: Preferences.Key<*>,
    public val mode: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Emits on every snapshot, null when the key is absent, and repeats the same value when
        // only some other key changed.
        flow.collect { collector.emit(it[key]) }
    }
}

/** Where KeySetMapper keeps the value it took. */
public class ValueHolder {
    public var value: Any? = null
}

/** Whether DistinctCollector has let a value through. */
public class CollectedFlag {
    public var value: Boolean = false
}

/** Aborts a collection; owner tells whose abort it is. */
public class AbortFlowException(public val owner: Any) : CancellationException("Flow was aborted, no more elements needed")

/** The first value of the flow; the upstream stops after it. */
public suspend fun Flow<Any?>.first(): Any? {
    val holder = ValueHolder()
    val collector = KeySetMapper(holder, 0)
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        // An abort thrown by another collector, such as an enclosing first, is rethrown so that
        // collection stops too; only this call's own abort is swallowed.
        if (e.owner !== collector) throw e
    }
    return holder.value
}
