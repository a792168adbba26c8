/*
 * CollectionCoroutine runs one suspend action chosen by the currentState number fixed at
 * construction. State 0 starts a producer coroutine that collects a BufferedFlow into a channel
 * and re-emits it to a collector. State 1 sends a value into a producer's channel and wraps the
 * outcome. Any other state serializes a list into a preference string, which needs currentElement
 * to hold a PreferenceKeyHolder.
 */
@file:OptIn(InternalCoroutinesApi::class)

package ir.tapsell.plus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.ContinuationInterceptor

public class CollectionCoroutine(
    public val source: Any?,
    public val defaultValue: Any?,
    public val currentState: Int
) {
    public var currentElement: Any? = null

    /**
     * The list becomes source and the key becomes defaultValue, and state 2 is fixed, so advance
     * writes the encoded list under that key.
     */
    public constructor(holder: PreferenceKeyHolder, list: List<*>, key: String) : this(list, key, 2) {
        currentElement = holder
    }

    public suspend fun advance(scope: CoroutineScope): Any? {
        when (currentState) {
            0 -> {
                // Starts a producer for the buffered flow and emits everything it sends.
                val collector = source as FlowCollector<Any?>
                val bufferedFlow = defaultValue as BufferedFlow
                val requested = bufferedFlow.capacity
                // Only -3 is replaced, by Channel.BUFFERED; any other request, such as 16, is used
                // as given and makes a 16-slot channel.
                val capacity = if (requested == -3) Channel.BUFFERED else requested
                val block = FlowCollectCoroutine(bufferedFlow, 0)
                val channel = Channel<Any?>(capacity, bufferedFlow.overflow)
                val combined = combineContexts(scope.coroutineContext, bufferedFlow.context, true)
                val dispatcher = Dispatchers.Default
                // Dispatchers.Default is added only when the merged context is not Default itself
                // and has no interceptor, so a dispatcher the caller chose is kept.
                val context = if (combined !== dispatcher && combined.get(ContinuationInterceptor.Key) == null) combined.plus(dispatcher) else combined
                val producer = ChannelProducer(context, channel)
                // The producer is both receiver and completion, and it is started before
                // emitAllImpl reads from it; ATOMIC start means the block begins running even if
                // cancellation arrives first.
                CoroutineStart.ATOMIC.invoke(block::process, producer, producer)
                collector.emitAllImpl(producer, true)
                return Unit
            }

            1 -> {
                val result = runCatching {
                    (source as ChannelProducer).channel.send(defaultValue)
                }
                // A failed send is not rethrown: its exception is wrapped in SendFailure, and
                // success is plain Unit, so the caller inspects SendResult instead of catching.
                val outcome = if (result.isSuccess) Unit else SendFailure(result.exceptionOrNull())
                return SendResult(outcome)
            }

            else -> {
                val holder = currentElement as PreferenceKeyHolder
                // A fixed string literal is put in front of the serialized list before it is
                // stored.
                val encoded = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + holder.serializer.encode(source as List<*>)
                holder.putString(defaultValue as String, encoded)
                return Unit
            }
        }
    }
}
