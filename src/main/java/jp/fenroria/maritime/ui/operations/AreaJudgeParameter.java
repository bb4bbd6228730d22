/*
 * Immutable holder of one area's judgement settings: the count threshold that the circle and
 * polygon judges compare with the in and out counters, the time range, the speed range, the round
 * trip and the load status.
 */
package jp.fenroria.maritime.ui.operations;

public class AreaJudgeParameter {
    /**
     * AreaFile treats -1 as unset.
     */
    private final int count;
    private final BeginEnd beginEnd;
    private final Speed speed;
    private final RoundTrip roundTrip;
    private final LoadStatus loadStatus;

    public AreaJudgeParameter(int count, BeginEnd beginEnd, Speed speed, RoundTrip roundTrip, LoadStatus loadStatus) {
        this.count = count;
        this.beginEnd = beginEnd;
        this.speed = speed;
        this.roundTrip = roundTrip;
        this.loadStatus = loadStatus;
    }

    public int getCount() {
        return count;
    }

    public BeginEnd getBeginEnd() {
        return beginEnd;
    }

    public Speed getSpeed() {
        return speed;
    }

    public RoundTrip getRoundTrip() {
        return roundTrip;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }
}
