/*
 * Answers, for a request at the current time, whether an SDK heartbeat, a global heartbeat, both
 * or neither apply, by asking a HeartbeatStorage from a provider built around
 * HeartbeatStorage.create with the app Context. The public route to an instance is getComponent,
 * whose create callback reads the Context and the HeartbeatConsumer set from the container and
 * calls the private constructor. That constructor also builds a single-thread executor with named
 * threads.
 */
package heartbeat;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import o8.b_2;

import r7.d_2;
import r7.e_2;
import r7.q_2;
import r7.w_2;

public class HeartbeatInfoImpl implements HeartbeatInfo {
  /**
   * Gives every executor thread the same name, which makes it easy to spot in thread dumps.
   */
  private static final ThreadFactory threadFactory =
      (Runnable r) -> HeartbeatInfoImpl.newThread(r);
  private final Executor executor;
  private b_2<HeartbeatStorage> storageProvider;

  HeartbeatInfoImpl(
      b_2<HeartbeatStorage> storageProvider, Set<HeartbeatConsumer> consumers, Executor executor) {
    this.storageProvider = storageProvider;
    this.executor = executor;
  }

  private HeartbeatInfoImpl(Context context, Set<HeartbeatConsumer> consumers) {
    // With zero core threads, a maximum of one and an unbounded queue, tasks run one at a time on
    // at most one thread, and that thread ends after 30 idle seconds.
    this(
        new w_2<HeartbeatStorage>(() -> HeartbeatInfoImpl.createStorage(context)),
        consumers,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maxPoolSize= */ 1,
            /* keepAliveTime= */ 30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            threadFactory));
  }

  public static d_2<HeartbeatInfo> getComponent() {
    return d_2.c(HeartbeatInfo.class)
        .b(q_2.i(Context.class))
        .b(q_2.k(HeartbeatConsumer.class))
        .e(
            container -> HeartbeatInfoImpl.create(container))
        .c();
  }

  /**
   * The container returns a Context and a Set of HeartbeatConsumer, matching the private
   * constructor's parameters.
   */
  private static HeartbeatInfo create(e_2 container) {
    return new HeartbeatInfoImpl(
        container.a(Context.class),
        container.b(HeartbeatConsumer.class));
  }

  private static HeartbeatStorage createStorage(Context context) {
    return HeartbeatStorage.create(context);
  }

  private static Thread newThread(Runnable r) {
    return new Thread(r, "heartbeat-information-executor");
  }

  @Override
    public HeartbeatInfo.HeartbeatType getHeartbeat(String request) {
        // One timestamp is used for both checks, so they judge the same moment.
        long now = System.currentTimeMillis();

        boolean sdkHearbeatAvailable = storageProvider.get().isSdkHeartbeat(request, now);
        boolean globalHeartbeatAvailable = storageProvider.get().isGlobalHeartbeat(now);

        // Both is checked first; example: sdk true and global false skips the first two branches
        // and returns SDK.
        if (sdkHearbeatAvailable && globalHeartbeatAvailable) {
          return HeartbeatInfo.HeartbeatType.COMBINED;
        } else if (globalHeartbeatAvailable) {
            return HeartbeatInfo.HeartbeatType.GLOBAL;
        } else if (sdkHearbeatAvailable) {
            return HeartbeatInfo.HeartbeatType.SDK;
        } else {
            return  HeartbeatInfo.HeartbeatType.NONE;
        }
    }
}
