/*
 * Zero-argument Kotlin function object that builds a new InterviewApi when invoked; InterviewApi's
 * lazy holder calls it at most once.
 */
package app.net;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceInitializer extends Lambda<InterviewApi> implements Function0<InterviewApi> {
    public static final InstanceInitializer instance = new InstanceInitializer();

    InstanceInitializer() {
        super(0);
    }

    @Override
    public final InterviewApi invoke() {
        return new InterviewApi(null);
    }
}
