package app.net;

import ja.j_2;

final class InstanceInitializer extends j_2<InterviewApi> implements ia.a_2<InterviewApi> {
    public static final InstanceInitializer instance = new InstanceInitializer();

    InstanceInitializer() {
        super(0);
    }

    /**
     * Builds InterviewApi through the public marker constructor, which ignores the null it is
     * given.
     */
    @Override
    public final InterviewApi d() {
        return new InterviewApi(null);
    }
}
