package p6;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Bridge for com.google.android.gms.tasks.TaskCompletionSource (minified as p6.m_2; a = getTask,
 * b = setException, c = setResult); its task is the l_2 bridge over the real task.
 */
public class m_2<T> {
    private final TaskCompletionSource<T> real = new TaskCompletionSource<>();
    private final l_2<T> task = new l_2<>(real.getTask());

    public l_2<T> a() {
        return task;
    }

    public void b(Exception e) {
        real.setException(e);
    }

    public void c(T result) {
        real.setResult(result);
    }
}
