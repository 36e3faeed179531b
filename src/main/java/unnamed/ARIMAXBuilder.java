/*
 * Sets up the differencing options inherited from the MLR builder, then creates an ARIMAX-family
 * algorithm object that is handed the builder itself. The constructor sets the defaults. The with
 * methods change those options and return the builder typed as ARIMAXBuilder so calls can be
 * chained. build picks the algorithm class from the variant string.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.algorithms.arimax.ARIMAXAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arimax.ARIMAXPALRAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arimax.ARIMAXRARAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arimax.ARIMAXRSARAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arimax.DMLRAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.linear.MLRAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.util.IBuilder;

public class ARIMAXBuilder extends MLRAlgorithmBuilder implements IBuilder {
    private String variant;

    /**
     * The defaults leave differencing on, difference all data and eta, and set the variant to
     * ARIMAX, so calling build right away yields an ARIMAXAlgorithm.
     */
    public ARIMAXBuilder() {
        super.setDifferenceAllData(true);
        super.setDiffEta(true);
        super.setDisableDifference(false);
        this.variant = "ARIMAX";
    }

    public final ARIMAXBuilder withDiffEta(boolean enabled) {
        super.setDiffEta(enabled);
        return this;
    }

    public final ARIMAXBuilder withDisableDifference(boolean enabled) {
        super.setDisableDifference(enabled);
        return this;
    }

    public final ARIMAXBuilder withDifferenceAllData(boolean enabled) {
        super.setDifferenceAllData(enabled);
        return this;
    }

    /**
     * These overrides change only the return value to this builder; each forwards to the parent
     * setter, while the with methods call the parent setters directly.
     */
    public MLRAlgorithmBuilder setDifferenceAllData(boolean enabled) {
        super.setDifferenceAllData(enabled);
        return this;
    }

    public MLRAlgorithmBuilder setDisableDifference(boolean enabled) {
        super.setDisableDifference(enabled);
        return this;
    }

    public MLRAlgorithmBuilder setDiffEta(boolean enabled) {
        super.setDiffEta(enabled);
        return this;
    }

    /**
     * The variant set by the constructor reaches the ARIMAX branch; a variant matching none of the
     * five branches falls through to the IllegalArgumentException, which names it.
     */
    public Object build() {
        if (this.variant == "ARIMAXRSAR") {
            return new ARIMAXRSARAlgorithm(this);
        }
        if (this.variant == "ARIMAXPALR") {
            return new ARIMAXPALRAlgorithm(this);
        }
        if (this.variant == "ARIMAXRAR") {
            return new ARIMAXRARAlgorithm(this);
        }
        if (this.variant == "ARIMAX") {
            return new ARIMAXAlgorithm(this);
        }
        if (this.variant == "DMLR") {
            return new DMLRAlgorithm(this);
        }
        throw new IllegalArgumentException("Improper/Unsupported ARIMAX variant (" + this.variant + ")");
    }
}
