/*
 * Exercises the preference helpers against a real DataStore in Robolectric's application context,
 * along with BufferedFlow and first; each test runs inside runBlocking and checks what was
 * written, read, decoded or emitted.
 */
package ir.tapsell.plus

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val holder by lazy { PreferenceKeyHolder(RuntimeEnvironment.getApplication()) }

    /**
     * The store's current snapshot; first in this package returns Any?, hence the cast.
     */
    private suspend fun snapshot() = holder.context.dataStore.data.first() as Preferences

    @Test
    fun booleanAndStringGoIntoTheStoreAndComeBack() = runBlocking {
        val written = WriteBooleanPreference("sound", holder, true).invokeSuspend()
        assertEquals(true, written[booleanPreferencesKey("sound")])
        assertEquals(true, snapshot()[booleanPreferencesKey("sound")])

        holder.putString("name", "Ada")
        assertEquals("Ada", ReadStringPreference("name", holder).invokeSuspend())
        // A key never written reads as null, not as an error.
        assertNull(ReadStringPreference("missing", holder).invokeSuspend())
    }

    @Test
    fun listIsStoredWithItsPrefixAndDecodesBack() = runBlocking {
        CollectionCoroutine(holder, listOf("cat", "dog"), "words").advance(this)
        val stored = ReadStringPreference("words", holder).invokeSuspend()
        // The stored form is the prefix followed directly by the JSON array text, with no
        // separator.
        assertEquals("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu[\"cat\",\"dog\"]", stored)
        assertEquals(listOf("cat", "dog"), decodeValue(stored, holder.serializer))
    }

    @Test
    fun collectorsEmitTheValueUnderAKeyAndTheKeySet() = runBlocking {
        val score = doublePreferencesKey("score")
        holder.context.dataStore.edit { it[score] = 2.5 }
        val out = mutableListOf<Any?>()
        DistinctCollector(FlowCollector { out.add(it) }, score, holder).emit(snapshot())
        // Mode 2 emits the whole key set, here only score, after the value taken under the key.
        KeySetMapper(FlowCollector<Any?> { out.add(it) }, 2).emit(snapshot())
        assertEquals(listOf(2.5, setOf(score)), out)
    }

    @Test
    fun dropWhileAndEmitInContext() = runBlocking {
        val out = mutableListOf<Any?>()
        val dropping = DistinctCollector(CollectedFlag(), FlowCollector { out.add(it) }) { (it as Int) < 3 }
        // Values are dropped only until the first one that fails the predicate; after 3 passes,
        // the later 1 passes too, giving 3, 1, 4.
        listOf(1, 2, 3, 1, 4).forEach { dropping.emit(it) }
        assertEquals(listOf(3, 1, 4), out)

        // The collector reads its own coroutine context, showing that the emit ran with
        // CoroutineName store added.
        DistinctCollector(FlowCollector { out.add(currentCoroutineContext()[CoroutineName]?.name) }, CoroutineName("store")).emit(0)
        assertEquals("store", out.last())
    }

    @Test
    fun bufferedFlowHandsOnValuesInOrderAndUpstreamFailures() = runBlocking {
        val values = (1..20).toList()
        // Capacity 1 with SUSPEND makes the producer wait for the consumer, and all twenty values
        // still arrive once each, in order.
        assertEquals(values, BufferedFlow(flowOf(*values.toTypedArray()), EmptyCoroutineContext, 1, BufferOverflow.SUSPEND).toList())

        val broken = BufferedFlow(flow { emit(1); throw IllegalStateException("upstream broke") }, EmptyCoroutineContext, 1, BufferOverflow.SUSPEND)
        // assertThrows takes a plain function, hence the nested runBlocking; the upstream's
        // exception, raised after its first value, reaches the collector with its message intact.
        val failure = assertThrows(IllegalStateException::class.java) { runBlocking { broken.collect {} } }
        assertEquals("upstream broke", failure.message)
    }

    @Test
    fun firstStopsTheUpstreamAfterOneValue() = runBlocking {
        var emitted = 0
        assertEquals("a", flow { emitted++; emit("a"); emitted++; emit("b") }.first())
        // The count stays at 1 because the abort after "a" ends the flow block before its second
        // increment.
        assertEquals(1, emitted)
    }
}
