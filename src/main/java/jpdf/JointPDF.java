package jpdf;

/**
 * Fit a joint distribution based on a family of one-dimensional ones.
 * The source marginal fits are internal, and the resulting JointPDF
 * can evaluate the joint cumulative probability density function
 * F(X1,.., Xm ) for m random variables X1, .., Xm.
 *
 */
public class JointPDF     {
    /**
     * Lower-triangular with unit diagonal: row i gives the transformed variable T_i as a weighted
     * sum of X_0..X_i, using the original coordinates.
     */
    private double[][] T; // transformation matrix
    /**
     * valid[0] is always true. A false entry drops that factor and that column from every
     * transformed variable in pdfEval.
     */
    private boolean[] valid; // Valid marginals
    private PDFType[] marginal;// marginal distributions
    private double[] min; // min[i] is the minimum of variable X_i in the data
    private double[] max; // max[i] is the maximum of variable X_i in the data
    private double quality; // quality of fit

    /**
     * Construct a Joint PDF based on the given matrix of data.
     * The matrix must be arranged as [j][k], where one column is related
     * to one random variable W_j (length m) and has n samples W_j(1), .., W_j(n).
     * Each row has random values W_j(i), i=1..n for a sample point.
     *
     */
    public JointPDF(double[][] data) {
        // calculate extremes according to data
        _getMinMax(data); // calculate max and min for each dimension

        // fit marginals to data
        _fit2data(data); // Generate transformation matrix
        // ... and calculate fitness
        quality = fitness(data);
    }

    /**
     * Rows are samples and columns are variables. data needs at least one row, and every row is
     * read as long as the first.
     */
    private void _getMinMax(double[][] data) {
        min = new double[data[0].length];
        max = new double[data[0].length];

        // initialize
        for (int j = 0; j < data[0].length; j++) {
            // Seeded from the first row so the scan can start at row 1.
            min[j] = max[j] = data[0][j];
        }

        for (int i = 1; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                if (min[j] > data[i][j]) {
                    min[j] = data[i][j];
                }
                if (max[j] < data[i][j]) {
                    max[j] = data[i][j];
                }
            }
        }
    }

    /**
     * Evaluate fitness
     */
    public double fitness(double[][] Z) {
        // Compares model and empirical CDF at 1000 random points; the score comes from the
        // bin-weighted regression in _fitness.
        int N = 1000;
        return _fitness(doubleSample(Z, N));
    }

    /**
     * Generate a discrete sample of this PDF.
     */
    public double[][] doubleSample(double[][] Z, int N) {
        // Cache points are uniform in the data bounding box. Their densities act as weights for a
        // Monte Carlo CDF estimate.
        double[][] S = new double[2000][T.length]; // cache of 2000 samples
        double[] pdfs = new double[S.length]; // pdf for cache of samples
        double sumpdf = 0; // sum of pdfs
        // Initialize (sample cache and pdfs)
        for (int i = 0; i < pdfs.length; i++) {
            for (int j = 0; j < T.length; j++) {
                S[i][j] = min[j] + (max[j] - min[j]) * Math.random();
            }
            pdfs[i] = pdfEval(S[i]);
            sumpdf += pdfs[i];
        }
        // Sample the distribution
        double[] d = new double[T.length];
        // Column 0 holds the empirical CDF of Z at the point and column 1 the model CDF. These
        // pairs feed _fitness.
        double[][] R = new double[N][2]; // 2D distribution
        for (int i = 0; i < N; i++) {
            // regenerate cache of samples?
            if (i % 50 == 0) {
                // yes!
                sumpdf = 0;
                // Redrawn every 50 points, including i = 0, so N = 1000 uses 20 different caches
                // of 2000 points.
                for (int k = 0; k < pdfs.length; k++) {
                    for (int j = 0; j < T.length; j++) {
                        S[k][j] = min[j] + (max[j] - min[j]) * Math.random();
                    }
                    pdfs[k] = pdfEval(S[k]);
                    sumpdf += pdfs[k];
                }
            }
            // generate sample
            for (int k = 0; k < T.length; k++) {
                double u = Math.random();
                // The residues of i spread the points. 0 keeps u uniform and 3 pushes it toward 0.
                // 1 pushes it toward 1, and so does 2 with more than two variables. A joint CDF is
                // only large where every coordinate is high, so this fills the upper CDF values.
                // With two variables, case 1 turns u = 0.5 into about 0.84 and case 3 turns u =
                // 0.25 into 0.5.
                if (i % 4 == 1) {
                    u = Math.pow(u, 0.5 / T.length);
                }
                if (i % 4 == 2) {
                    u = Math.pow(u, 2. / T.length);
                }
                if (i % 4 == 3) {
                    u = 1. - Math.pow(u, 1. / T.length);
                }
                // 1.1u - 0.05 maps [0, 1] onto [-0.05, 1.05], so points reach 5% of the range past
                // each data extreme and CDF values of exactly 0 and 1 occur.
                d[k] = min[k] + (max[k] - min[k]) * (1.1 * u - 0.05);
            }
            double X = 0;
            // CDF because of template
            for (int j = 0; j < S.length; j++) {
                // A cache point counts only if it is at or below d in every coordinate. Dividing
                // the summed densities by sumpdf gives a self-normalized estimate in [0, 1].
                boolean acep = true;
                for (int k = 0; k < T.length; k++) {
                    acep = acep && (S[j][k] <= d[k]);
                }
                X += acep ? pdfs[j] : 0;
            }
            double Y = 0;
            //CDF because of real sample
            for (int j = 0; j < Z.length; j++) {
                boolean acep = true;
                for (int k = 0; k < T.length; k++) {
                    acep = acep && (Z[j][k] <= d[k]);
                }
                Y += acep ? 1 : 0;
            }
            // Fraction of data rows at or below d in every coordinate.
            R[i][0] = Y / Z.length;
            R[i][1] = X / sumpdf;
        }
        return R;
    }

    /**
     * Generate a discrete sample of this PDF.
     */
    public String textSample(double[][] Z, int N) {
        String txt = "";
        double[] X = new double[N]; // samples, 2D distribution
        double[] Y = new double[N];
        double[] d = new double[T.length];//current point (in N-dim)
        for (int i = 0; i < N; i++) {
            // generate sample
            for (int k = 0; k < T.length; k++) {
                double u = Math.random();
                // Even i draw u^0.25, biased toward 1, and multiples of 4 then flip it to 1 -
                // u^0.25, biased toward 0. Odd i stay uniform. i = 0 and i = 1 are forced to the
                // two corners.
                if (i % 2 == 0) {
                    u = Math.pow(u, 0.25);
                }
                if (i % 4 == 0) {
                    u = 1 - u;
                }
                if (i == 0) {
                    u = 1; // corner
                }
                if (i == 1) {
                    u = 0; // other corner
                }
                // There is no -0.05 shift here: u = 0 lands on min and u = 1 lands 10% of the
                // range past max.
                d[k] = min[k] + (max[k] - min[k]) * 1.1 * u;
            }
            // Each cdfEval call draws 6000 random points, so this column is a noisy estimate.
            X[i] = cdfEval(d);
            //CDF because of real sample
            Y[i] = 0;
            for (int j = 0; j < Z.length; j++) {
                boolean acep = true;
                for (int k = 0; k < T.length; k++) {
                    acep &= (Z[j][k] <= d[k]);
                }
                Y[i] += acep ? 1. : 0.;
            }
            Y[i] /= Z.length;
            // One "model,empirical" line per point.
            txt = txt + X[i] + "," + Y[i] + "\n";
        }
        return txt;
    }

    // evaluate fitness of B vs A (1 optimum, 0 no relation)
    static double _fitness(double[] A, double[] B) {
        double aa = 0, ab = 0, bb = 0;
        //average
        double a = 0;
        double b = 0;
        for (int i = 0; i < A.length; i++) {
            a += A[i];
            b += B[i];
        }
        a /= A.length;
        b /= A.length;
        //variances and covariance
        for (int i = 0; i < A.length; i++) {
            aa += (A[i] - a) * (A[i] - a);
            ab += (A[i] - a) * (B[i] - b);
            bb += (B[i] - b) * (B[i] - b);
        }
        //normalize
        aa /= A.length;
        ab /= A.length;
        bb /= A.length;
        if (bb == 0 || aa == 0) {
            System.out.println("error!");
        }
        // evaluate
        double c = 1 - Math.abs(a - ab / bb * b);
        // ab²/(aa·bb) is the squared Pearson correlation, in [0, 1].
        return ab / aa / bb * ab * c;
    }

    /**
     * Custom fitness for 2-D distributions.
     * A is a data sample (N x 2), such that A[][0] is a value of the 1st random variable
     * and A[][1] is a value for the 2nd.
     * fitness evaluate fitness of A[][1] vs A[][0] (1 optimum, 0 no relation)
     */
    private static double _fitness(double[][] A) {
        double aa = 0, ab = 0, bb = 0;
        //average
        double a = 0;
        double b = 0;
        double c = 0, d = 0;
        double[] W = new double[10];//bins
        for (int i = 0; i < W.length; i++) {
            W[i] = 0;
        }
        //count samples per bin
        int bin = 0;
        for (int i = 0; i < A.length; i++) {
            // A[i][0] is a fraction in [0, 1]; 1.0 would give bin 10, so it is folded into the
            // last bin.
            bin = (int) (A[i][0] * W.length);
            if (bin == W.length) {
                bin--;
            }
            W[bin]++;
        }
        //weight of each bin: inverse of its relative frequency
        for (int i = 0; i < W.length; i++) {
            if (W[i] > 0) {
                // Every non-empty bin carries the same total weight A.length. With 1000 points, a
                // bin of 50 gives each point weight 20, so sparse CDF ranges count as much as
                // crowded ones.
                W[i] = A.length / W[i];
            }
        }
        double Wtotal = 0;
        for (int i = 0; i < A.length; i++) {
            //get bin
            bin = (int) (A[i][0] * W.length);
            if (bin == W.length) {
                bin--;
            }
            //average with weight
            a += W[bin] * A[i][0];
            b += W[bin] * A[i][1];
            // Ends as A.length times the number of non-empty bins.
            Wtotal += W[bin];
        }
        a /= Wtotal;
        b /= Wtotal;
        //variances and covariance
        for (int i = 0; i < A.length; i++) {
            //get bin
            bin = (int) (A[i][0] * W.length);
            if (bin == W.length) {
                bin--;
            }
            //with weight
            aa += W[bin] * (A[i][0] - a) * (A[i][0] - a);
            ab += W[bin] * (A[i][0] - a) * (A[i][1] - b);
            bb += W[bin] * (A[i][1] - b) * (A[i][1] - b);
        }
        //normalize
        aa /= Wtotal;
        ab /= Wtotal;
        bb /= Wtotal;
        if (bb == 0 || aa == 0) {
            System.out.println("error!");
            return 0;
        }
        // evaluate
        c = Math.abs(a - ab / bb * b);
        d = Math.abs((ab / bb) - 1);
        System.gc();
        // A perfect match (r² = 1, intercept 0, slope 1) scores 1. Example: r² = 0.9, c = 0.1, d =
        // 0.2 gives 0.9 / 1.1 / 1.2 ≈ 0.68.
        return (ab / aa / bb * ab) / (1 + c) / (1 + d);
    }

    /**
     * Evaluate PDF (2D, 3D, ...). Parameter: array with "Dim" values.
     */
    public double pdfEval(double[] D1) {
        double pdf = 1;
        // Multiplies marginal[i] at t_i = sum of T[i][j]·D1[j] over valid j ≤ i, for each valid i.
        // D1 needs at least T.length entries. cdfEval divides by a sampled total, so the overall
        // scale of this product cancels there.
        for (int i = 0; i < T.length; i++) {
            if (valid[i]) {
                double t = 0;
                for (int j = 0; j <= i; j++) {
                    if (valid[j]) {
                        t += T[i][j] * D1[j];
                    }
                }
                pdf *= marginal[i].pdfEval(t);
                if (pdf < 0) {
                    System.out.println("JPDF: Failure at marginal " + i
                            + ", parameter: " + t + "\n  Marginal: " + marginal[i].pdfEval(t));
                }
            }
        }
        // Negative products are clamped to 0 after the diagnostic above.
        if (pdf < 0) {
            pdf = 0;
        }
        return pdf;
    }

    /**
     * Calculate CDF at the point defines D1, i.e.
     * CDF(x,y) at (x=D1[0],y=D1[1]) where CDF(x,y) is the area of
     * the domain of CDF(x,y) that has values lower to CDF(x,y). It may return an approximation of the value.
     */
    public double cdfEval(double[] D1) {
        double si = 0;// normalization factor (actual value)
        double todo = 0;// normalization factor (max value)
        double[] sample = new double[D1.length];
        boolean aceptar;
        //internal
        for (int i = 0; i < 5000; i++) { //(N) samples of the domain of CDF(x,y)
            aceptar = true;
            //generate sample
            for (int k = 0; k < D1.length; k++) {
                sample[k] = min[k] + (max[k] - min[k]) * Math.random();
                aceptar = aceptar && sample[k] <= D1[k];
            }
            si += aceptar ? pdfEval(sample) : 0;
            todo += pdfEval(sample);
        }
        //external
        for (int i = 0; i < 1000; i++) { // (N/5) samples in a wider region around the domain of CDF(x,y)
            // 1000 more points from a box extending half the range past each side: with min 0 and
            // max 10 they cover [-5, 15].
            aceptar = true;
            //generate sample
            for (int k = 0; k < D1.length; k++) {
                //sample outside of regions
                sample[k] = min[k] - (max[k] - min[k]) / 2.
                        + 2 * (max[k] - min[k]) * Math.random();
                aceptar = aceptar && sample[k] <= D1[k];
            }
            si += aceptar ? pdfEval(sample) : 0;
            todo += pdfEval(sample);
        }
        // Every sampled density was zero.
        if (todo == 0) {
            return 0; //special case: fit error
        }
        // Density below D1 over all sampled density, so the result lies in [0, 1].
        return si / todo;
    }

    /**
     * Return a readable String representing this object
     */
    @Override
    public String toString() {
        //header
        String s = "Joint probability density function:\n F(X1, ... ,X"
                + T.length + ")"
                + " = f1(T1) ... f" + T.length + "(T" + T.length + ")\n";
        //F(..) = f1(T1)...fm(Tm)
        s += "\nTransformations:\n";
        //Ti's
        for (int i = 0; i < T.length; i++) {
            boolean plus = false;
            // Valid rows print T_i. A dropped variable kept at most 7.5% of its variance, so X_i
            // is printed as the negated sum of the other terms. The diagonal term is skipped
            // because valid[i] is false.
            if (valid[i]) {
                s += " T" + (i + 1) + " = ";
                for (int j = 0; j <= i; j++) {
                    if (valid[j] && T[i][j] != 0) {
                        s += (plus ? " + " : "") + shortDouble(T[i][j])
                                + " X" + (j + 1);
                        plus = true;
                    }
                }
                s += " \n";
            } else {
                s += "  X" + (i + 1) + " = ";
                for (int j = 0; j <= i; j++) {
                    if (valid[j] && T[i][j] != 0) {
                        s += (plus ? " + " : "") + shortDouble(-T[i][j])
                                + " X" + (j + 1);
                        plus = true;
                    }
                }
                s += " \n";
            }
        }
        s += "\nInternal functions: f1, ... ,f"
                + T.length + "\n";
        for (int i = 0; i < T.length; i++) {
            if (valid[i]) {
                s += " f" + (i + 1) + ": " + marginal[i] + "\n";
            } else {
                s += " f" + (i + 1) + " = 1 (ignored due to functional "
                        + "dependency)\n";
            }
        }
        s += "\nOverall fitness: " + quality + "\n";
        return s;
    }

    /**
     * Round a double to 6 decimal digits
     */
    public static double shortDouble(double x) {
        // Example: 3.14159265 becomes 3.141593. Math.round saturates at the long range, so values
        // beyond about 9.2e12 are not preserved.
        return Math.round(x * 1.e6) / 1.e6;
    }

    /**
     * Fit matrix T to the data.
     * Orthogonalize each variable against the previous ones
     */
    private void _fit2data(double[][] Z) {
        double[][] X;
        //use transpose matrix
        if (Z.length > Z[0].length) {
            X = _transpose(Z);
        } else {
            X = _arrayclone(Z);
        }
        // M samples per variable, N variables.
        int M = X[0].length;
        int N = X.length;
        double[] V = new double[N];
        double oldvar, newvar;
        valid = new boolean[N];
        for (int i = 0; i < N; i++) {
            valid[i] = true;// all valid variables (at the beginning)
        }
        //identity transformation at the beginning
        T = new double[N][N];
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < N; j++) {
                T[i][j] = i == j ? 1 : 0;
            }
        }
        // now, start to fit  (first, "k" var: X[k])
        for (int k = 1; k < N; k++) {
            oldvar = variance(X[k]);
            for (int i = 0; i < k; i++) {
                if (valid[i]) {
                    //vectorial component (direction of this variable in space "R")
                    V[i] = _coef(X[k], X[i]);

                    for (int j = 0; j < M; j++) {
                        X[k][j] -= V[i] * X[i][j]; // orthogonalize this variable
                    }
                    for (int j = 0; j < k; j++) {
                        if (valid[j]) {
                            // Keeps the residual X[k] equal to the sum of T[k][j] times the
                            // original X_j, which lets pdfEval rebuild it from a raw point. j < k
                            // includes j = i, where T[i][i] = 1.
                            T[k][j] -= V[i] * T[i][j]; // and correct associated PDF
                        }
                    }
                }
            }
            // Example: oldvar 4 and newvar 0.2 fall below 0.3, so X[k] is marked invalid and later
            // variables skip it.
            newvar = variance(X[k]);
            // Variable stays valid only if more than 7.5% of its variance remains
            valid[k] = newvar > 0.075 * oldvar;
        }
        //generate marginals
        marginal = new PDFType[N];
        for (int k = 0; k < N; k++) {
            // Every variable gets a marginal fitted to its residual, including invalid ones, which
            // pdfEval ignores.
            marginal[k] = PDFType.autoFit(X[k]);
        }
    }

    /**
     * Calculate variance of a variable
     */
    private double variance(double[] V) {
        double var = 0;
        double avg = 0;
        for (int i = 0; i < V.length; i++) {
            avg += V[i];
        }
        avg /= V.length;
        for (int i = 0; i < V.length; i++) {
            var += (V[i] - avg) * (V[i] - avg);
        }
        // Divides by n - 1; a single value gives 0/0 = NaN.
        var /= V.length - 1;
        return var;
    }

    /**
     * Transpose matrix
     */
    private double[][] _transpose(double[][] X) {
        double[][] Y = new double[X[0].length][X.length];
        for (int i = 0; i < X.length; i++) {
            for (int j = 0; j < X[0].length; j++) {
                Y[j][i] = X[i][j];
            }
        }
        return Y;
    }

    /**
     * Clone matrix array
     */
    private double[][] _arrayclone(double[][] X) {
        double[][] Y = new double[X.length][X[0].length];
        for (int i = 0; i < X.length; i++) {
            for (int j = 0; j < X[0].length; j++) {
                Y[i][j] = X[i][j];
            }
        }
        return Y;
    }

    /**
     * Get correlation for vector B on A (direction of B_i is minimized)
     * min (sum_i[( A_i -B_i * coef )^2] ) = 0
     */
    private double _coef(double[] A, double[] B) {
        double sa = 0;
        double sb = 0;
        double sab = 0;
        double sbb = 0;
        double saa = 0;
        for (int i = 0; i < A.length; i++) {
            sa += A[i];
            sb += B[i];
            sab += A[i] * B[i];
            sbb += B[i] * B[i];
            saa += A[i] * A[i];
        }
        // These are n times the centered sums, so q1²/(q2·q3) is the squared correlation r² of A
        // and B.
        double q1 = A.length * sab - sa * sb;
        double q2 = A.length * sbb - sb * sb;
        double q3 = A.length * saa - sa * sa;
        //snap nearly uncorrelated to 0 and nearly fully correlated to the scale ratio
        if (q1 * q1 / q2 / q3 < 0.02) {
            return 0;
        }
        // Above 0.98 the ratio of the standard deviations of A and B, with the sign of the
        // correlation, replaces the fitted slope.
        if (q1 * q1 / q2 / q3 > 0.98) {
            return Math.copySign(Math.sqrt(q3 / q2), q1);
        }
        // Least-squares slope of A regressed on B.
        return q1 / q2;
    }
}
