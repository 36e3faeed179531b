/*
 * Immutable search bounds for a parameter grid: a start and a stop value for each of alpha, beta,
 * gamma and phi. One step count is shared by all four ranges, and toString lists every field.
 */
package unnamed;

public final class ParameterSearchSpecification {

   public final double startAlpha;
   public final double stopAlpha;
   public final double startBeta;
   public final double stopBeta;
   public final double startGamma;
   public final double stopGamma;
   public final double startPhi;
   public final double stopPhi;
   public final int stepCount;

   /**
    * Values are stored as given, with no check that a start lies below its stop or that stepCount
    * is positive.
    */
   public ParameterSearchSpecification(double startAlpha, double stopAlpha, double startBeta, double stopBeta, double startGamma, double stopGamma, double startPhi, double stopPhi, int stepCount) {
      this.startAlpha = startAlpha;
      this.stopAlpha = stopAlpha;
      this.startBeta = startBeta;
      this.stopBeta = stopBeta;
      this.startGamma = startGamma;
      this.stopGamma = stopGamma;
      this.startPhi = startPhi;
      this.stopPhi = stopPhi;
      this.stepCount = stepCount;
   }

   public final String toString() {
      return "ParameterSearchSpecification [startAlpha=" + this.startAlpha + ", stopAlpha=" + this.stopAlpha + ", startBeta=" + this.startBeta + ", stopBeta=" + this.stopBeta + ", startGamma=" + this.startGamma + ", stopGamma=" + this.stopGamma + ", startPhi=" + this.startPhi + ", stopPhi=" + this.stopPhi + ", stepCount=" + this.stepCount + "]";
   }
}
