package jpdf;

import java.util.Arrays;

/**
 * Base of the one-dimensional distribution families: each is fitted to an array of values
 * and evaluates its density and cumulative distribution.
 */
public abstract class PDFType {

    /**
     * Evaluate the probability density at x.
     */
    public abstract double pdfEval(double x);

    /**
     * Evaluate the cumulative distribution at x.
     */
    public abstract double cdfEval(double x);

    /**
     * Evaluate how well this distribution's CDF matches the empirical CDF of the values X
     * (1 optimum, 0 no relation).
     */
    public double fitness(double[] X) {
        double[] S = X.clone();
        Arrays.sort(S);
        double[] A = new double[S.length]; // empirical CDF
        double[] B = new double[S.length]; // CDF of this distribution
        for (int i = 0; i < S.length; i++) {
            A[i] = (i + 1.) / S.length;
            B[i] = cdfEval(S[i]);
        }
        return JointPDF._fitness(A, B);
    }

    /**
     * Fit every family to the values X and return the one with the highest fitness.
     */
    public static PDFType autoFit(double[] X) {
        PDFType[] fits = {new PDFNormal(X), new PDFExponential(X), new PDFPowerLaw(X),
            new PDFTriangular(X), new PDFBoxCox(X)};
        PDFType best = fits[0];
        double bestFitness = Double.NEGATIVE_INFINITY;
        for (PDFType fit : fits) {
            double f = fit.fitness(X);
            // a tie or a NaN score keeps the earlier one
            if (f > bestFitness) {
                best = fit;
                bestFitness = f;
            }
        }
        return best;
    }

    /**
     * Round a double to 6 decimal digits
     */
    protected static double shortDouble(double x) {
        return JointPDF.shortDouble(x);
    }
}
