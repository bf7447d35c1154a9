/*
 * Checks how a ping result sums up its packages: only successful packages with a non-zero delay
 * count toward the delay, loss and TTL figures, and an empty list yields zero for all three.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PingResultTest {

    private static SinglePackagePingResult ping(PingStatus status, float delay, int ttl) {
        SinglePackagePingResult result = new SinglePackagePingResult("127.0.0.1").setStatus(status);
        result.delay = delay;
        result.ttl = ttl;
        return result;
    }

    @Test
    public void statisticsCountOnlySuccessfulPackagesWithADelay() {
        PingResult result = new PingResult("127.0.0.1", 1L).replacePingPackages(Arrays.asList(
                ping(PingStatus.CMD_STATUS_SUCCESSFUL, 0, 60),
                ping(PingStatus.CMD_STATUS_SUCCESSFUL, 10, 54),
                ping(PingStatus.CMD_STATUS_ERROR, 30, 50),
                ping(PingStatus.CMD_STATUS_SUCCESSFUL, 21, 52)));
        // The counted delays are 10 and 21, so their mean of 15.5 is expected as 16. The
        // zero-delay package and the error package are left out.
        assertEquals(16, result.getAverageDelay());
        // Two of the four packages count, so the other half is reported as lost: 50.
        assertEquals(50, result.getLossRate());
        // 54 is the TTL of the first counted package.
        assertEquals(54, result.getTtl());

        PingResult none = new PingResult("127.0.0.1", 1L).replacePingPackages(Collections.<SinglePackagePingResult>emptyList());
        assertEquals(0, none.getAverageDelay());
        assertEquals(0, none.getLossRate());
        assertEquals(0, none.getTtl());
    }
}
