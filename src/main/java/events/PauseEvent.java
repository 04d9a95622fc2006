package events;

/**
 * Signals that the user left the app while an answer was recording. do_notify tells the question
 * screen (InterviewEvent on its bus) and the answer screen (EventStart on its bus).
 */
public final class PauseEvent {

    private static final PauseEvent INSTANCE = new PauseEvent();

    private PauseEvent() {
    }

    public static PauseEvent getInstance() {
        return INSTANCE;
    }

    public void do_notify() {
        InterviewEvent.Companion.getBus().post(new InterviewEvent());
        EventStart.bus.post(new EventStart());
    }
}
