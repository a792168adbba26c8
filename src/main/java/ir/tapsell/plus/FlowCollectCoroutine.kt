/*
 * FlowCollectCoroutine runs one suspend step chosen by strategy: 0 collects a BufferedFlow into a
 * producer scope, 1 collects its upstream into a collector, and any other value emits the state to
 * source.
 */
package ir.tapsell.plus

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class FlowCollectCoroutine(
    public val source: Any?,
    public val strategy: Int
) {

    public suspend fun process(state: Any?) {
        when (strategy) {
            0 -> {
                (source as BufferedFlow).collectTo(state as ProducerScope<Any?>)
            }

            1 -> {
                ((source as BufferedFlow).upstream as Flow<Any?>).collect(state as FlowCollector<Any?>)
            }

            else -> {
                (source as FlowCollector<Any?>).emit(state)
            }
        }
    }
}
