/*
 * Moves a flow's values through a channel: BufferedFlow collects upstream inside a producer, and
 * the consumer receives what that producer sends. ChannelProducer is the producer's scope, channel
 * and completion all at once, and it closes the channel with the producer's outcome. The top-level
 * functions merge contexts, drain a channel into a collector, and run a block with the context's
 * thread-context elements installed.
 */
package ir.tapsell.plus

import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Runs upstream in a producer in its own context and hands its values on through a channel. */
public class BufferedFlow(
    public val upstream: Flow<Any?>,
    public val context: CoroutineContext,
    public val capacity: Int,
    public val overflow: BufferOverflow
) : Flow<Any?> {

    /**
     * coroutineScope makes collect return only after the work advance starts has ended, and an
     * upstream failure comes out of collect, as PreferencesTest checks.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        coroutineScope { CollectionCoroutine(collector, this@BufferedFlow, 0).advance(this) }
    }

    public suspend fun collectTo(producer: ProducerScope<Any?>) {
        // Each upstream value is sent through producer, and a SendFailure outcome is thrown, which
        // ends the upstream collection instead of dropping the value.
        FlowCollectCoroutine(this, 1).process(FlowCollector<Any?> { value ->
            val outcome = (CollectionCoroutine(producer, value, 1).advance(producer) as SendResult).outcome
            if (outcome is SendFailure) throw outcome.cause!!
        })
    }
}

/** The producer coroutine: sends into its channel, is drained through it, closes it when done. */
public class ChannelProducer(
    override val context: CoroutineContext,
    override val channel: Channel<Any?>
) : ProducerScope<Any?>, Channel<Any?> by channel, Continuation<Unit> {
    override val coroutineContext: CoroutineContext get() = context

    /**
     * When the producer's body completes, the channel closes with a null cause on success or with
     * the exception otherwise, so a receiver sees either the end or that failure.
     */
    override fun resumeWith(result: Result<Unit>) {
        channel.close(result.exceptionOrNull())
    }
}

public class SendResult(public val outcome: Any?)

public class SendFailure(public val cause: Throwable?)

/** The scope's context with the flow's own context on top, for a new coroutine. */
@Suppress("UNUSED_PARAMETER")
public fun combineContexts(scopeContext: CoroutineContext, flowContext: CoroutineContext, newCoroutine: Boolean): CoroutineContext =
    scopeContext + flowContext

/** Emits every value of the channel; consume cancels the channel when done. */
public suspend fun <T> FlowCollector<T>.emitAllImpl(channel: ReceiveChannel<T>, consume: Boolean) {
    // The loop ends when the channel closes and throws the close cause if there is one; the
    // finally cancels a consumed channel on every exit, including failure and cancellation, so its
    // producer stops.
    try {
        for (value in channel) emit(value)
    } finally {
        if (consume) channel.cancel()
    }
}

/** The thread-context elements of context. */
@Suppress("UNCHECKED_CAST")
public fun threadContextElements(context: CoroutineContext): Any? =
    context.fold(emptyList<ThreadContextElement<Any?>>()) { list, element ->
        if (element is ThreadContextElement<*>) list + (element as ThreadContextElement<Any?>) else list
    }

/** Runs block on value in context without dispatching, its thread-context elements set meanwhile. */
@Suppress("UNCHECKED_CAST")
public suspend fun <V, T> withContextUndispatched(
    context: CoroutineContext,
    value: V,
    countOrElement: Any?,
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { outer ->
    val elements = countOrElement as List<ThreadContextElement<Any?>>
    val states = elements.map { it.updateThreadContext(context) }
    try {
        // Starts block on the current thread without dispatch; a block that finishes at once
        // returns its value directly, while one that suspends returns the suspended marker and
        // resumes outer later.
        block.startCoroutineUninterceptedOrReturn(value, object : Continuation<T> {
            override val context: CoroutineContext get() = context
            override fun resumeWith(result: Result<T>) = outer.resumeWith(result)
        })
    } finally {
        elements.zip(states) { element, state -> element.restoreThreadContext(context, state) }
    }
}
