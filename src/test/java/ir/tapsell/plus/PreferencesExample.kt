/*
 * Runs the preference steps in order and prints each result instead of asserting. It writes a
 * boolean, stores a list under "words" with its prefix and writes a string, then reads the string
 * and the raw list, decodes the list and prints the key set of the current snapshot.
 */
package ir.tapsell.plus

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The preferences steps at work: mvn test -Dtest=PreferencesExample */
@RunWith(RobolectricTestRunner::class)
class PreferencesExample {
    @Test
    fun run() = runBlocking {
        val holder = PreferenceKeyHolder(RuntimeEnvironment.getApplication())
        val written = WriteBooleanPreference("sound", holder, true).invokeSuspend()
        println("wrote sound = " + written[booleanPreferencesKey("sound")])
        CollectionCoroutine(holder, listOf("cat", "dog", "owl"), "words").advance(this)
        holder.putString("player", "Ada")

        println("read player = " + ReadStringPreference("player", holder).invokeSuspend())
        val words = ReadStringPreference("words", holder).invokeSuspend()
        println("read words = $words, decoded: " + decodeValue(words, holder.serializer))
        // Mode 2 makes KeySetMapper emit the snapshot's key set, as PreferencesTest also shows.
        KeySetMapper(FlowCollector<Any?> { println("keys = $it") }, 2).emit(holder.context.dataStore.data.first())
    }
}
