package p6;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Bridge for com.google.android.gms.tasks.Task (minified as p6.l_2). It is a Task itself and hands
 * every call on to the real task, so callers may use the minified names (b/h/e: addOnComplete/
 * Success/FailureListener(Activity, ...), j/g: addOnSuccess/FailureListener(...), r: isSuccessful)
 * or the real ones.
 */
public class l_2<T> extends Task<T> {
    private final Task<T> real;

    l_2(Task<T> real) {
        this.real = real;
    }

    /** The minified OnCompleteListener: its argument is this bridge, as the callers declare it. */
    public interface CompleteListener<T> {
        void onComplete(l_2<T> task);
    }

    public l_2<T> b(Activity activity, CompleteListener<T> listener) {
        real.addOnCompleteListener(activity, task -> listener.onComplete(this));
        return this;
    }

    public l_2<T> h(Activity activity, OnSuccessListener<? super T> listener) {
        real.addOnSuccessListener(activity, listener);
        return this;
    }

    public l_2<T> e(Activity activity, OnFailureListener listener) {
        real.addOnFailureListener(activity, listener);
        return this;
    }

    public l_2<T> j(OnSuccessListener<? super T> listener) {
        real.addOnSuccessListener(listener);
        return this;
    }

    public l_2<T> g(OnFailureListener listener) {
        real.addOnFailureListener(listener);
        return this;
    }

    public boolean r() {
        return real.isSuccessful();
    }

    @Override
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        real.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        real.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        real.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        real.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        real.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        real.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        real.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return real.getException();
    }

    @Override
    public T getResult() {
        return real.getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return real.getResult(type);
    }

    @Override
    public boolean isCanceled() {
        return real.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return real.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return real.isSuccessful();
    }
}
