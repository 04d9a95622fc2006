package heartbeat;

public interface HeartbeatInfo {

  /**
   * The values act as bit flags: SDK is 1, GLOBAL is 2, and COMBINED is 1 | 2 = 3.
   */
  enum HeartbeatType {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int value;

    HeartbeatType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Returns whether an SDK heartbeat, a global heartbeat, both or none apply to the given request
   * at the current time.
   */
  HeartbeatType getHeartbeat(String request);
}
