// Stand-in for the platform's upgrade task: the scheduler calls execute(), which runs process() once.
package kd.wtc.wtbs.business.task.upgrade;

public abstract class AbstractWtcTaskUpgrade {

    public boolean execute() {
        return process();
    }

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();
}
