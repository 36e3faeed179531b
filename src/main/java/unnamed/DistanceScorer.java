/*
 * Scores a parameter point named x, y and z by its Euclidean distance to a fixed target, so a
 * lower score means a closer point.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleParameter;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.IParameterScorer;

import java.util.Map;

public final class DistanceScorer implements IParameterScorer<DoubleParameter> {

    private final double targetX, targetY, targetZ;

    public DistanceScorer(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    @Override
    public final double score(Map<String, DoubleParameter> parameters) {
        double x = parameters.get("x").getValue();
        double y = parameters.get("y").getValue();
        double z = parameters.get("z").getValue();

        // Euclidean distance to the target, e.g. (0.123, 0.789, 1.5) scores 1.0. A missing
        // x, y or z key throws NullPointerException.
        double distance = Math.pow(x - targetX, 2) + Math.pow(y - targetY, 2) + Math.pow(z - targetZ, 2);
        // The result is never negative, and it is zero only when the point equals the target
        // exactly.
        return Math.sqrt(distance);
    }
}
