package events

import org.greenrobot.eventbus.EventBus

/**
 * "The user left while recording": posted by PauseEvent.do_notify() on [bus], its own bus (not the
 * default one), which QuestionFragment registers on while it is resumed.
 */
class InterviewEvent {

    companion object {
        val bus: EventBus = EventBus.builder().build()
    }
}
