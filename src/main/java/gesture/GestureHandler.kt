/*
 * Holds a gesture handler's state and moves it only along allowed transitions: each public call
 * names the states it may start from, and moveTo ignores the call when the current state is not
 * among them. Relation questions go to an optional delegate, and the answer is false when none is
 * set.
 */
package gesture

import android.view.MotionEvent

/**
 * Base of the gesture handlers: the caller reads the outcome from state, the subclass moves the
 * state with the calls below, and relationDelegate answers how this handler relates to others.
 */
abstract class GestureHandler<T : GestureHandler<T>> {
    var state = STATE_UNDETERMINED
        private set

    var relationDelegate: HandlerRelationDelegate? = null

    /** Begins: undetermined to began. */
    fun begin() {
        moveTo(STATE_BEGAN, STATE_UNDETERMINED)
    }

    /** Activates; the subclass's timer makes this call. */
    fun activate() {
        activate(false)
    }

    /**
     * In this base class waitForRelations is unused, and the move to active happens at once.
     */
    open fun activate(waitForRelations: Boolean) {
        moveTo(STATE_ACTIVE, STATE_UNDETERMINED, STATE_BEGAN)
    }

    /** Ends, from began or active. */
    fun end() {
        moveTo(STATE_END, STATE_BEGAN, STATE_ACTIVE)
    }

    /** Fails, from undetermined, began or active. */
    fun fail() {
        moveTo(STATE_FAILED, STATE_UNDETERMINED, STATE_BEGAN, STATE_ACTIVE)
    }

    fun cancel() {
        // onCancel runs only when the move happened, so cancelling a handler that has ended,
        // failed or already been cancelled calls no hook.
        if (moveTo(STATE_CANCELLED, STATE_UNDETERMINED, STATE_BEGAN, STATE_ACTIVE)) onCancel()
    }

    /** Makes the handler ready to track the next gesture. */
    fun reset() {
        // onReset runs before the state is cleared, so it still sees the final state of the
        // previous gesture; unlike the transitions above, reset works from any state.
        onReset()
        state = STATE_UNDETERMINED
    }

    fun shouldRecognizeSimultaneously(otherHandler: GestureHandler<*>): Boolean =
        relationDelegate?.shouldRecognizeSimultaneously(this, otherHandler) ?: false

    fun shouldRequireToFail(otherHandler: GestureHandler<*>): Boolean =
        relationDelegate?.shouldRequireToFail(this, otherHandler) ?: false

    fun shouldBeCancelledBy(otherHandler: GestureHandler<*>): Boolean =
        relationDelegate?.shouldBeCancelledBy(this, otherHandler) ?: false

    fun shouldWaitFor(otherHandler: GestureHandler<*>): Boolean =
        relationDelegate?.shouldWaitFor(this, otherHandler) ?: false

    /** Handles one touch event. */
    protected abstract fun onHandle(event: MotionEvent, sourceEvent: MotionEvent)

    /** Called once the handler is cancelled. */
    protected open fun onCancel() {}

    /** Called when the handler is reset. */
    protected open fun onReset() {}

    /** Restores the default configuration. */
    protected open fun resetConfig() {}

    /**
     * Returns whether the state changed; for example, end() while failed leaves the state failed
     * and returns false.
     */
    private fun moveTo(newState: Int, vararg from: Int): Boolean {
        if (state !in from) return false
        state = newState
        return true
    }

    companion object {
        const val STATE_UNDETERMINED = 0
        const val STATE_FAILED = 1
        const val STATE_BEGAN = 2
        const val STATE_CANCELLED = 3
        const val STATE_ACTIVE = 4
        const val STATE_END = 5
    }
}
