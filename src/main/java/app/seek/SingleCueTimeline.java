/*
 * Methods a, b and c treat time zero as the only boundary, and d always reports 1, for both the
 * one-cue instance and EMPTY.
 */
package app.seek;

import i5.f_2;

import java.util.Collections;
import java.util.List;

// Subtitle holding at most one cue list, shown from time zero onward.
final class SingleCueTimeline implements f_2 {

    public static final SingleCueTimeline EMPTY = new SingleCueTimeline();

    private final List<i5.b_2> cues;

    private SingleCueTimeline() {
        this.cues = Collections.emptyList();
    }


    public SingleCueTimeline(i5.b_2 cue) {
        this.cues = Collections.singletonList(cue);
    }

    @Override
    public int a(long positionUs) {
        // a(-5) gives 0; a(0) and a(7) give -1.
        return positionUs < 0 ? 0 : -1;
    }

    @Override
    public long b(int index) {

        v5.a_2.a(index == 0);
        return 0;
    }

    @Override
    public List<i5.b_2> c(long positionUs) {
        // So c(-1) is empty and c(0) returns the stored list.
        return positionUs >= 0 ? cues : Collections.emptyList();
    }

    @Override
    public int d() {
        return 1;
    }

}
