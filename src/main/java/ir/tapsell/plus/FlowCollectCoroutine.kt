package ir.tapsell.plus

public class FlowCollectCoroutine(
    public val source: Any?,
    public val strategy: Int
) {

    /**
     * The strategy fixes what source and state must be. A mismatch fails at the cast.
     */
    public suspend fun process(state: Any?) {
        when (strategy) {
            0 -> {
                (source as BufferedFlow).collectTo(state as ChannelFlowProducer<Any?>)
            }

            1 -> {
                ((source as BufferedFlow).upstream as ValueFlow<Any?>).collect(state as Collector<Any?>)
            }

            else -> {
                (source as Collector<Any?>).emit(state)
            }
        }
    }
}
