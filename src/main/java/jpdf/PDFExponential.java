/*
 * Fits a shifted exponential to one sample: the smallest value becomes the origin and the rate is
 * the inverse of the mean distance above it. The density, cumulative function and text form then
 * all measure x from that origin.
 */
package jpdf;

/**
 * Exponential distribution family, always f(x) \ge 0.
 * The parameters are 
 * min (beta=1/avg) chosen according to mean=avg
 */
public class PDFExponential extends PDFType {

    double min;
    double beta;

    /**
     * Construct an exponential distribution
     */
    public PDFExponential(double[] X) {
        min = X[0];
        for (int i = 1; i < X.length; i++) {
            if (min > X[i]) {
                min = X[i];
            }
        }
        double m = 0;// mean
        for (int i = 0; i < X.length; i++) {
            m += X[i];
        }
        // Mean of the shifted data; for X = {1, 2, 3} the minimum is 1 and m = 2 - 1 = 1, so beta
        // = 1.
        m = m / X.length - min;
        beta = 1 / m;
    }

    @Override
    public double cdfEval(double x) {
        if (x < min || beta < 0) {
            return 0;
        }
        // Below min both methods return 0; at x = min + 1/beta this gives 1 - e^-1, about 0.632.
        return 1 - Math.exp(-beta * (x - min));
    }

    @Override
    public double pdfEval(double x) {
        if (x < min || beta < 0) {
            return 0;
        }
        return beta * Math.exp(-beta * (x - min));
    }

    @Override
    public String toString() {
        String s;
        // The three branches only choose how to print the shift, so a negative min shows as
        // x+|min|.
        if (min == 0) {
            s = "Exponential distribution, with f(x) = " + shortDouble(beta)
                    + "*e^[-" + shortDouble(beta) + "*x], and x >= " + shortDouble(min);
        } else if (min > 0) {
            s = "Exponential distribution, with f(x) = " + shortDouble(beta)
                    + "*e^[-" + shortDouble(beta) + "*(x-" + shortDouble(min)
                    + ")], and x >= " + shortDouble(min);
        } else {
            s = "Exponential distribution, with f(x) = " + shortDouble(beta)
                    + "*e^[-" + shortDouble(beta) + "*(x+" + shortDouble(-min)
                    + ")], and x >= " + shortDouble(min);
        }
        return s;
    }
}
