package events;

import org.greenrobot.eventbus.EventBus;

/**
 * Posted (by PauseEvent) when the user leaves the app while an answer is recording; the answer
 * screen then drops the recording. It travels on its own bus, not on
 * EventBus.getDefault(): RecordFragment registers on both, and one bus refuses a second
 * registration of the same subscriber.
 */
public final class EventStart {

    public static final EventBus bus = EventBus.builder().build();
}
