/*
 * Fits a power-law tail to one sample by shifting it so its minimum maps to 1, then estimating the
 * exponent beta from the mean logarithm of the shifted values. The density, cumulative function
 * and text form all use y = x - min + 1.
 */
package jpdf;

/**
 * Power law distribution family, always f(x) \ge 0, and with power-law tail.
 * The parameters are beta
 */
public class PDFPowerLaw extends PDFType {

    double min;
    double beta;

    /**
     * Construct a power law distribution
     */
    public PDFPowerLaw(double[] X) {
        min = X[0];
        for (int i = 1; i < X.length; i++) {
            if (min > X[i]) {
                min = X[i];
            }
        }
        double ln = 0;// average of log(X[i]-min+1)
        for (int i = 0; i < X.length; i++) {
            ln += Math.log(X[i] - min + 1);
        }
        ln /= X.length;
        // Exponent from the mean log of y; for a mean log of 0.5, beta = 1 + 2 = 3.
        beta = 1 + 1 / ln;
    }

    @Override
    public double cdfEval(double x) {
        if (x < min || beta <= 1) {
            return 0;
        }
        // With y = x - min + 1 this is 1 - y^(1-beta), which is 0 at y = 1; for beta <= 1 the tail
        // has no finite area, so both methods return 0.
        return 1 - Math.pow(x - min + 1, 1 - beta);
    }

    @Override
    public double pdfEval(double x) {
        if (x < min || beta <= 1) {
            return 0;
        }
        return (beta - 1) * Math.pow(x - min + 1, -beta);
    }

    @Override
    public String toString() {
        String s;
        if (min == 1) {
            s = "PowerLaw distribution, with f(x) = " + shortDouble(beta - 1)
                    + "*x^-" + shortDouble(beta) + ", and x >= " + min;
        } else if (min > 1) {
            s = "PowerLaw distribution, with f(x) = " + shortDouble(beta - 1)
                    + "*(x-" + (min - 1) + ")^-" + shortDouble(beta) + ", and x >= " + min;
        } else {
            s = "PowerLaw distribution, with f(x) = " + shortDouble(beta - 1)
                    + "*(x+" + shortDouble(1 - min) + ")^-" + shortDouble(beta)
                    + ", and x >= " + min;
        }

        return s;
    }
}
