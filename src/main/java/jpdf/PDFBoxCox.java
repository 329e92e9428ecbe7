package jpdf;

/**
 * Box-Cox distribution: a Box-Cox transform of the data follows a normal distribution.
 *
 */
public class PDFBoxCox extends PDFType {
    //y = ([X-min(X)+1]^L -1)/(L*geom(X)^(L-1)), and y follows a fitted normal distribution
    // with lambda = L value
    double min, geom;
    double L;
    PDFNormal normal;

    /**
     * Construct a Box-Cox distribution based on the given values
     */
    public PDFBoxCox(double[] X) {
        min = X[0];
        for (int i = 1; i < X.length; i++) {
            if (min > X[i]) {
                min = X[i];
            }
        }
        // Shift so x - min + 1 ≥ 1, keeping power and log bases at least 1. With min = -3 the
        // transform uses x + 4; with min ≥ 1 it uses x + 1.
        if (min >= 1) {
            min = 0;
        }// no negatives ;-)
        geom = 1;
        for (int i = 0; i < X.length; i++) {
            // Geometric mean of the shifted values, built from n-th roots so the running product
            // does not overflow.
            geom *= Math.pow(X[i] + 1 - min, 1. / X.length);
        }
        L = 1; // initial value

        _fit2data(X);
    }
    
    /*
     * X is the original array, calculate Y (=auxiliar array, Box-Cox transform)
     * Y[j]=( ((X[j]-min+1)^L - 1) /L/geom^(L-1) )
     * 
     * Aproximate L by dichotomic search, until the skewness of Y is close to zero.
     */
    private void _fit2data(double[] X) {
        double[] Y = new double[X.length];
        // L is bisected over [0, 4]; 15 halvings narrow it to about 0.00012.
        double Lmin = 0;
        double Lmax = 4;
        //approximate
        for (int i = 0; i < 15; i++) {

            for (int j = 0; j < X.length; j++) {
                double u;
                // Near zero the log transform, the L → 0 limit, replaces the power form.
                if (L < 0.01) {
                    L = 0;
                    u = Math.log(X[j] - min + 1); // lognormal
                } else {
                    u = Math.pow(X[j] - min + 1, L) - 1;
                    u = u / L / Math.pow(geom, L - 1);
                }
                Y[j] = u;
            }
            double skw = skewness(Y);
            double var = variance(Y);
            double std = Math.sqrt(var);
            // check value (symetric gauss => skewness zero)
            if (skw <= 0.01 * var * std && -skw <= 0.01 * var * std) {
                // Stops when |skew| ≤ 0.01·std³, that is, normalized skewness within 0.01.
                break;
            }
            //adjust range
            if (skw > 0) {
                // Right skew means the upper tail is not compressed enough, so L moves down.
                Lmax = L;
            } else {
                Lmin = L;
            }
            L = (Lmax + Lmin) / 2;
        }
        // Fitted to Y from the last iteration.
        normal = new PDFNormal(Y);

    }

    @Override
    public double cdfEval(double x) {
        if (x < min) {
            return 0;
        }
        double u = Math.pow(x - min + 1, L) - 1;
        u = u / L / Math.pow(geom, L - 1);
        // With L = 0 the lines above give NaN; u is replaced by the log.
        if (L == 0) {
            u = Math.log(x + 1 - min);
        } //lognormal
        return normal.cdfEval(u);
    }

    @Override
    public double pdfEval(double x) {
        if (x < min) {
            return 0;
        }
        if (L == 0) {
            // Lognormal density, with Jacobian 1/(x - min + 1).
            return normal.pdfEval(Math.log(x - min + 1)) / (x - min + 1);
        }
        double u = Math.pow(x - min + 1, L) - 1;
        u = u / L / Math.pow(geom, L - 1);
        // Derivative of the transform: the Jacobian that turns the normal density of y into a
        // density of x.
        double v = Math.pow((x - min + 1) / geom, L - 1);
        return v * normal.pdfEval(u);
    }

    @Override
    public String toString() {
        String s = "Box-Cox distribution, where y = ";
        if (L < 0.01) {
            s += "log(x + " + shortDouble(1 - min) + "), i.e. x is lognormal";
        } else if (min == 0) {
            s += "( [x+1]^" + shortDouble(L) + " - 1 )*"
                    + shortDouble(Math.pow(geom, 1 - L) / L);
        } else {
            s += "( [x+" + shortDouble(1 - min) + "]^"
                    + shortDouble(L) + " - 1 )*"
                    + shortDouble(Math.pow(geom, 1 - L) / L);
        }
        s += ",\n    and y follows a " + normal;
        return s;
    }

    /**
     * Evaluate variance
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
        var /= V.length - 1;
        return var;
    }

    /**
     * Evaluate simmetry
     */
    private double skewness(double[] V) {
        double skew = 0;
        double avg = 0;
        for (int i = 0; i < V.length; i++) {
            avg += V[i];
        }
        avg /= V.length;
        for (int i = 0; i < V.length; i++) {
            skew += (V[i] - avg) * (V[i] - avg) * (V[i] - avg);
        }
        skew /= V.length - 1;
        return skew;
    }
}
