// Stand-in for the platform's repackaged stop watch, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.time;

public class StopWatch extends org.apache.commons.lang3.time.StopWatch {

    public static StopWatch createStarted() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        return stopWatch;
    }
}
