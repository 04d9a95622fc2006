package lb;

import org.greenrobot.eventbus.EventBus;

/**
 * Bridge for org.greenrobot.eventbus.EventBus (minified as lb.c_2; c = getDefault, k = post,
 * o = register, q = unregister); always hands on to EventBus.getDefault(), the same bus.
 */
public final class c_2 {
    private static final c_2 DEFAULT = new c_2();

    private c_2() {
    }

    public static c_2 c() {
        return DEFAULT;
    }

    public void k(Object event) {
        EventBus.getDefault().post(event);
    }

    public void o(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void q(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
