/*
 * KeySetMapper in modes 0 and 1 stores the received value in a ValueHolder and throws
 * AbortFlowException carrying itself; other modes emit each Preferences snapshot's key set
 * downstream.
 */
package ir.tapsell.plus

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class KeySetMapper(
    public val source: Any?,
    public val mode: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (mode) {
            0, 1 -> {
                // Keeps the value and aborts the collection.
                (source as ValueHolder).value = value
                throw AbortFlowException(this)
            }

            else -> {
                val keys = (value as Preferences).asMap().keys
                (source as FlowCollector<Any?>).emit(keys)
            }
        }
    }
}
