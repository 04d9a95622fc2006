package events;

/**
 * The one end-of-interview event: posted on the default bus when the interview finishes (the flag is
 * AppSettings.isFinished()); MainActivity stores the flag and goes back to the serial input.
 */
public final class SerialEvent {

    private final boolean value;

    public SerialEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
