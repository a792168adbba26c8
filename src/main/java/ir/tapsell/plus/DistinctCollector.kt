/*
 * DistinctCollector is a FlowCollector whose emit behaviour depends on which constructor built it,
 * recorded in receiver. Mode 0 drops values until a predicate first returns false, then passes
 * everything. Mode 1 reads one key from each Preferences snapshot and decodes it to a Double. Mode
 * 2 forwards each value downstream inside a given coroutine context. The three untyped fields hold
 * different types per mode, so emit casts them according to receiver.
 */
package ir.tapsell.plus

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

public class DistinctCollector : FlowCollector<Any?> {
    public val receiver: Int
    public val delegate: Any?
    public val target: Any?
    public val keySelector: Any?

    public constructor(downstream: FlowCollector<Any?>, context: CoroutineContext) {
        this.receiver = 2
        this.target = context
        // The thread context elements are computed once here, so every mode 2 emit reuses them.
        this.delegate = threadContextElements(context)
        this.keySelector = FlowCollectCoroutine(downstream, 2)
    }

    public constructor(flag: CollectedFlag, downstream: FlowCollector<Any?>, predicate: suspend (Any?) -> Any?) {
        this.receiver = 0
        this.target = flag
        this.delegate = downstream
        this.keySelector = predicate
    }

    public constructor(downstream: FlowCollector<Any?>, key: Preferences.Key<*>, holder: PreferenceKeyHolder) {
        this.receiver = 1
        this.delegate = downstream
        this.target = key
        this.keySelector = holder
    }

    public override suspend fun emit(value: Any?) {
        when (receiver) {
            0 -> {
                // Skips values while the predicate holds, then forwards everything.
                val flag = target as CollectedFlag
                val collector = delegate as FlowCollector<Any?>

                // The flag object comes from outside, so once set it stays set for all later
                // values and the predicate is no longer called.
                if (flag.value) {
                    collector.emit(value)
                    return
                }
                val provider = keySelector as suspend (Any?) -> Any?
                if (!(provider(value) as Boolean)) {
                    flag.value = true
                    collector.emit(value)
                }
            }

            1 -> {
                val collector = delegate as FlowCollector<Any?>
                // The snapshot may lack the key, in which case stored is null.
                val stored = (value as Preferences)[target as Preferences.Key<*>]
                val converted = decodeValue(stored, (keySelector as PreferenceKeyHolder).serializer) as Double?

                collector.emit(converted)
            }

            else -> {
                // Each value is handed to process in the stored context, with delegate supplying
                // the thread context elements.
                withContextUndispatched(target as CoroutineContext, value, delegate, (keySelector as FlowCollectCoroutine)::process)
            }
        }
    }
}
