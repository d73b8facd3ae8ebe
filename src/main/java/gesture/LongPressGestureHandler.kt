/*
 * Recognises a long press. The first event records where the touch went down, begins the gesture
 * and schedules activation on the main looper after a fixed delay. Later events fail the gesture
 * if it moves too far in a masked direction or lifts early. When the timer fires, activation
 * immediately ends the gesture. Cancel and reset drop the pending timer so a stale activation
 * cannot run.
 */
package gesture

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent

class LongPressGestureHandler : GestureHandler<LongPressGestureHandler>() {
    /**
     * Screen-absolute position of the first touch, which is the origin for every movement check.
     */
    private var downRawX = 0f

    private var downRawY = 0f

    private var maxPointers = 0

    private var requiredPointers = 1

    /**
     * Bits select which directions count: 0x01 when x grew, 0x02 when x shrank, 0x04 when y
     * shrank, 0x08 when y grew.
     */
    private var directionMask = 1

    private val minDurationMs: Long = 800

    private val maxMovementPx: Long = 160

    private var handler: Handler? = null

    private val activateRunnable = Runnable {
        activate()
    }

    /**
     * Reuses one main-looper Handler and clears its queue first, so only one activation is ever
     * pending per gesture.
     */
    fun beginTracking(event: MotionEvent) {
        downRawX = event.rawX
        downRawY = event.rawY
        begin()
        maxPointers = 1

        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else handler!!.removeCallbacksAndMessages(null)
        handler!!.postDelayed(activateRunnable, minDurationMs)
    }

    /**
     * Only applies once the pointer count seen equals the required count. With mask 1 and a down
     * at x=100, a move to x=261 gives 161 > 160, so the timer is dropped and the gesture fails.
     */
    fun checkMovedBeyondLimit(event: MotionEvent): Boolean {
        if (maxPointers == requiredPointers &&
                (directionMask and 0x01 != 0 && event.rawX - downRawX > maxMovementPx ||
                        directionMask and 0x02 != 0 && downRawX - event.rawX > maxMovementPx ||
                        directionMask and 0x04 != 0 && downRawY - event.rawY > maxMovementPx ||
                        directionMask and 0x08 != 0 && event.rawY - downRawY > maxMovementPx)
        ) {
            handler!!.removeCallbacksAndMessages(null)
            fail()
            return true
        }
        return false
    }

    fun handleTouchEnd(event: MotionEvent) {
        // A release before the timer fires is too short for a long press: it fails and drops the timer.
        if (!checkMovedBeyondLimit(event)) {
            handler!!.removeCallbacksAndMessages(null)
            fail()
        }
    }

    fun setDirectionMask(mask: Int) {
        directionMask = mask
    }

    fun setRequiredPointers(count: Int) {
        requiredPointers = count
    }

    public override fun onHandle(
            event: MotionEvent,
            sourceEvent: MotionEvent
    ) {
        // Reading the state before beginTracking means the first event does not also run the BEGAN
        // checks below.
        val state = this.state

        if (state == STATE_UNDETERMINED) {
            beginTracking(sourceEvent)
        }

        if (state == STATE_BEGAN) {
            checkMovedBeyondLimit(sourceEvent)

            // Tracks the peak pointer count, which checkMovedBeyondLimit compares with
            // requiredPointers.
            if (sourceEvent.pointerCount > maxPointers) {
                maxPointers = sourceEvent.pointerCount
            }

            if (sourceEvent.actionMasked == MotionEvent.ACTION_UP) {
                handleTouchEnd(sourceEvent)
            }
        }
    }

    /**
     * Drops the pending timer so activate() cannot run afterwards.
     */
    public override fun onCancel() {
        handler?.removeCallbacksAndMessages(null)
    }

    public override fun onReset() {
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * A long press has no continuous phase, so activating ends the gesture at once.
     */
    public override fun activate(waitForRelations: Boolean) {
        super.activate(waitForRelations)
        end()
    }

    /**
     * Restores the configurable pointer count and direction mask; the delay and distance limits
     * are fixed.
     */
    public override fun resetConfig() {
        super.resetConfig()
        requiredPointers = 1
        directionMask = 1
    }
}
