/*
 * Drives LongPressGestureHandler with one-pointer events and the main looper's fake clock: a held
 * press ends at 800 ms; release, wide movement or cancel stop it and drop its timer; reset and
 * resetConfig restore it; and relation questions reach the delegate.
 */
package gesture

import android.os.Looper
import android.view.MotionEvent
import gesture.GestureHandler.Companion.STATE_BEGAN
import gesture.GestureHandler.Companion.STATE_CANCELLED
import gesture.GestureHandler.Companion.STATE_END
import gesture.GestureHandler.Companion.STATE_FAILED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LongPressGestureHandlerTest {
    private val handler = LongPressGestureHandler()

    /**
     * Every event has event time 0 and goes straight to onHandle, so time passes only when the
     * looper is idled.
     */
    private fun send(action: Int, x: Float = 100f, y: Float = 100f) {
        val event = MotionEvent.obtain(0, 0, action, x, y, 0)
        handler.onHandle(event, event)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A non-zero next task time means something is still scheduled on the main looper, such as the
     * long press timer.
     */
    private fun timerPending() = shadowOf(Looper.getMainLooper()).nextScheduledTaskTime != Duration.ZERO

    @Test
    fun pressHeld800msEnds() {
        send(MotionEvent.ACTION_DOWN)
        // At 799 ms the timer has not fired; one more millisecond reaches 800 and moves the state
        // from began to end.
        idle(799)
        assertEquals(STATE_BEGAN, handler.state)
        idle(1)
        assertEquals(STATE_END, handler.state)
    }

    @Test
    fun releaseBefore800msFailsAndDropsTheTimer() {
        send(MotionEvent.ACTION_DOWN)
        idle(100)
        send(MotionEvent.ACTION_UP, 260f, 100f)
        assertEquals(STATE_FAILED, handler.state)
        assertFalse(timerPending())
    }

    @Test
    fun movementFailsOnlyBeyondLimitInMaskedDirectionWithRequiredPointers() {
        send(MotionEvent.ACTION_DOWN)
        // From the down at x 100, x 260 is 160 px to the right and x -100 is 200 px to the left;
        // neither move fails.
        send(MotionEvent.ACTION_MOVE, 260f, 100f)
        send(MotionEvent.ACTION_MOVE, -100f, 100f)
        handler.setRequiredPointers(2)
        // With two pointers required, even a 300 px move to the right on one pointer leaves the
        // handler in began.
        send(MotionEvent.ACTION_MOVE, 400f, 100f)
        assertEquals(STATE_BEGAN, handler.state)
        handler.setRequiredPointers(1)
        // Back at one pointer, a move 161 px to the right passes the limit and fails.
        send(MotionEvent.ACTION_MOVE, 261f, 100f)
        assertEquals(STATE_FAILED, handler.state)
        assertFalse(timerPending())
    }

    @Test
    fun cancelDropsTheTimer() {
        send(MotionEvent.ACTION_DOWN)
        handler.cancel()
        assertEquals(STATE_CANCELLED, handler.state)
        assertFalse(timerPending())
    }

    @Test
    fun resetLetsASecondPressBeRecognised() {
        send(MotionEvent.ACTION_DOWN)
        // This move fails the first press; reset returns the handler to undetermined, so the next
        // down schedules a fresh timer.
        send(MotionEvent.ACTION_MOVE, 300f, 100f)
        handler.reset()
        send(MotionEvent.ACTION_DOWN)
        assertTrue(timerPending())
        idle(800)
        assertEquals(STATE_END, handler.state)
    }

    @Test
    fun resetConfigRestoresOnePointerAndRightOnly() {
        handler.setRequiredPointers(2)
        handler.setDirectionMask(0x02)
        handler.resetConfig()
        send(MotionEvent.ACTION_DOWN)
        // A move 161 px to the left stays in began while 161 px to the right fails, which shows
        // the restored defaults.
        send(MotionEvent.ACTION_MOVE, -61f, 100f)
        assertEquals(STATE_BEGAN, handler.state)
        send(MotionEvent.ACTION_MOVE, 261f, 100f)
        assertEquals(STATE_FAILED, handler.state)
    }

    @Test
    fun relationQuestionsAskTheDelegateWithThisHandlerFirst() {
        val other = LongPressGestureHandler()
        assertFalse(handler.shouldWaitFor(other))
        val asked = mutableListOf<String>()
        handler.relationDelegate = object : HandlerRelationDelegate {
            fun ask(name: String, first: GestureHandler<*>, second: GestureHandler<*>) =
                asked.add(if (first === handler && second === other) name else "wrong order")

            override fun shouldRecognizeSimultaneously(handler: GestureHandler<*>, otherHandler: GestureHandler<*>) =
                ask("simultaneously", handler, otherHandler)
            override fun shouldRequireToFail(handler: GestureHandler<*>, otherHandler: GestureHandler<*>) =
                ask("requireToFail", handler, otherHandler)
            override fun shouldBeCancelledBy(handler: GestureHandler<*>, otherHandler: GestureHandler<*>) =
                ask("cancelledBy", handler, otherHandler)
            override fun shouldWaitFor(handler: GestureHandler<*>, otherHandler: GestureHandler<*>) =
                ask("waitFor", handler, otherHandler)
        }
        // The && chain stops at the first false, and each override returns the result of add,
        // which is true for this list, so all four questions are asked; the recorded names then
        // show the order and that this handler was passed first.
        assertTrue(handler.shouldRecognizeSimultaneously(other) && handler.shouldRequireToFail(other) &&
                handler.shouldBeCancelledBy(other) && handler.shouldWaitFor(other))
        assertEquals(listOf("simultaneously", "requireToFail", "cancelledBy", "waitFor"), asked)
    }
}
