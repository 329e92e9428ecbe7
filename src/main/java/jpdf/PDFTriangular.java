package jpdf;

/**
 * Triangular distribution.
 * The parameters are two sides (min, max) and the mode, derived from the average,
 * making a triangle of area=1
 */
public class PDFTriangular extends PDFType {

    double min, max, mode;

    /**
     * Construct a triangular distribution
     */
    public PDFTriangular(double[] X) {
        // min-max ranges
        double avg = max = min = X[0];
        for (int i = 1; i < X.length; i++) {
            if (min > X[i]) {
                min = X[i];
            }
            if (max < X[i]) {
                max = X[i];
            }
            avg += X[i];
        }
        //the mean of the triangle, (min+max+mode)/3, should match the sample mean
        avg /= X.length;
        // Example: min 0, max 6 and mean 3 give mode 3. A mean of 1 would give -3, which is
        // clamped to min below.
        mode = 3 * avg - min - max;

        if (mode > max) {
            mode = max;
        }// avoid funny outside
        if (mode < min) {
            mode = min;
        }
    }

    @Override
    public double pdfEval(double d) {
        // Constant data forms no triangle, so density and CDF are 0.
        if (max == min) {
            return 0;
        }
        if (d < min || d > max) {
            return 0;
        }
        // When mode equals min this branch is never taken for d ≥ min, so mode - min = 0 is never
        // a divisor; when mode equals max it is always taken, so max - mode = 0 is never one either.
        if (d < mode || mode == max) {
            return 2 * (d - min) / (max - min) / (mode - min);
        } else {
            return 2 * (max - d) / (max - min) / (max - mode);
        }
    }

    @Override
    public double cdfEval(double d) {
        if (max == min) {
            return 0; //special case: fit error
        }
        if (d < min) {
            return 0;
        } else if (d >= max) {
            return 1;
        } else if (d < mode) {
            return (d - min) * (d - min) / (max - min) / (mode - min);
        } else {
            return 1 - (max - d) * (max - d) / (max - min) / (max - mode);
        }
    }

    @Override
    public String toString() {
        String s = "Triangular distribution, with min " + shortDouble(min)
                + ", max " + shortDouble(max) + ", and mode " + shortDouble(mode);
        return s;
    }
}
