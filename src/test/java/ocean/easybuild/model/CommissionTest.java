/*
 * Checks Commission directly, without a server: which blocks count as inside its area, how
 * builders and the two permission modes decide who may enter and build, and how remaining days
 * count from the first start and stop at zero.
 */
package ocean.easybuild.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** Commission's rules for its area, its builders, their permissions and its days. */
class CommissionTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final World world = new World("world");
    /**
     * The corners are given high to low in X and with different heights, to check that order and Y
     * do not matter.
     */
    private final Commission commission = new Commission("id", "小店", "x",
            new Location(world, 10, 64, -5), new Location(world, 0, 80, 5), 7, 100);

    @Test
    void regionIsTheBlockRectangleWithEdgesInAnyHeight() {
        assertTrue(commission.isInRegion(new Location(world, 0, 64, -5)));
        // 10.9 and 5.9 floor to blocks 10 and 5, the far edges, and a height of 200 is still
        // inside.
        assertTrue(commission.isInRegion(new Location(world, 10.9, 200, 5.9)));
        // -0.1 floors to block -1, one block past the edge.
        assertFalse(commission.isInRegion(new Location(world, -0.1, 64, 0)));
        assertFalse(commission.isInRegion(new Location(world, 5, 64, 6)));
        assertFalse(commission.isInRegion(new Location(new World("nether"), 5, 64, 0)));
    }

    @Test
    void buildersAlwaysPassAndModesDecideForOthers() {
        commission.setContractor("Bob");
        assertTrue(commission.addPartner("Carol"));
        assertFalse(commission.addPartner("Dave"));
        commission.setEntryWhitelist(List.of("Dave"));
        commission.setBuildPermissionMode(Commission.PermissionMode.CUSTOM);
        commission.setBuildWhitelist(List.of("Eve"));
        assertTrue(commission.isAllowedToEnter("Anyone"));
        assertTrue(commission.isAllowedToBuild("Carol") && commission.isAllowedToBuild("Eve"));
        assertFalse(commission.isAllowedToBuild("Dave"));
        commission.setEntryPermissionMode(Commission.PermissionMode.CLOSED);
        assertTrue(commission.isAllowedToEnter("Bob"));
        assertFalse(commission.isAllowedToEnter("Dave"));
    }

    @Test
    void daysCountFromTheFirstStartAndStopAtZero() {
        // Two days and one second ago leaves 7 - 2 = 5 days; the nonzero start survives the
        // setStatus call.
        commission.setStartTime(System.currentTimeMillis() - 2 * DAY - 1000);
        commission.setStatus(Commission.Status.IN_PROGRESS);
        assertEquals(5, commission.getRemainingDays());
        commission.setStartTime(System.currentTimeMillis() - 30 * DAY);
        assertEquals(0, commission.getRemainingDays());
        // Resetting the start to 0 lets the next setStatus stamp the current time, so all 7 days
        // remain.
        commission.setStartTime(0);
        commission.setStatus(Commission.Status.IN_PROGRESS);
        assertEquals(7, commission.getRemainingDays());
    }
}
