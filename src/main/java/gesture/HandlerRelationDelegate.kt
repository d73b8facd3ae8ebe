/*
 * Declares the pairwise rules one gesture handler uses to decide how it interacts with another:
 * running together, waiting, failing first or being cancelled.
 */
package gesture

interface HandlerRelationDelegate {
    fun shouldRecognizeSimultaneously(
        handler: GestureHandler<*>,
        otherHandler: GestureHandler<*>
    ): Boolean

    fun shouldRequireToFail(handler: GestureHandler<*>, otherHandler: GestureHandler<*>): Boolean

    fun shouldBeCancelledBy(handler: GestureHandler<*>, otherHandler: GestureHandler<*>): Boolean

    fun shouldWaitFor(handler: GestureHandler<*>, otherHandler: GestureHandler<*>): Boolean
}
