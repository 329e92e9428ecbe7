/*
 * Tests each one-dimensional family by fitting it to small arrays whose parameters can be worked
 * out by hand. It compares toString, cdfEval and pdfEval with those numbers and checks that
 * pdfEval matches a numerical slope of cdfEval. Other tests check that autoFit picks the
 * generating family and that fitness separates fitted data from mirrored data.
 */
package jpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

public class PDFTypeTest {

    private static double[] exponential() {
        Random random = new Random(11);
        double[] X = new double[500];
        for (int i = 0; i < X.length; i++) {
            X[i] = -Math.log(1 - random.nextDouble());
        }
        return X;
    }

    // pdfEval must be the slope of cdfEval
    private static void assertDensityIsCdfSlope(PDFType pdf, double x) {
        // This is a central difference over a step of 2e-4, and the tolerance is 0.1% of the
        // slope, so it scales with the density.
        double slope = (pdf.cdfEval(x + 1e-4) - pdf.cdfEval(x - 1e-4)) / 2e-4;
        assertEquals(slope, pdf.pdfEval(x), 1e-3 * slope);
    }

    @Test
    public void autoFitPicksTheFamilyThatFits() {
        assertTrue(PDFType.autoFit(exponential()) instanceof PDFExponential);
        Random random = new Random(12);
        double[] pareto = new double[500];
        for (int i = 0; i < pareto.length; i++) {
            // This is an inverse-CDF draw of a Pareto variable with tail exponent 1.5, so every
            // value is at least 1.
            pareto[i] = Math.pow(1 - random.nextDouble(), -1 / 1.5);
        }
        assertTrue(PDFType.autoFit(pareto) instanceof PDFPowerLaw);
        // constant data: the normal scores 0 and every other family NaN
        assertTrue(PDFType.autoFit(new double[]{5, 5, 5}) instanceof PDFNormal);
    }

    @Test
    public void fitnessComparesTheCdfWithTheEmpiricalCdf() {
        double[] X = exponential();
        double[] mirrored = new double[X.length];
        for (int i = 0; i < X.length; i++) {
            mirrored[i] = 3 - X[i];
        }
        PDFType pdf = new PDFExponential(X);
        assertTrue(pdf.fitness(X) > 0.95);
        assertTrue(pdf.fitness(mirrored) < 0.5);
        assertEquals(0, new PDFNormal(new double[]{5, 5}).fitness(new double[]{5, 5}), 0);
    }

    @Test
    public void normal() {
        PDFNormal pdf = new PDFNormal(new double[]{1, 3});
        // A stdev of 1.0 for the values 1 and 3 means division by n: sqrt(((1-2)^2 + (3-2)^2) / 2)
        // = 1, whereas dividing by n - 1 would give about 1.414.
        assertEquals("Normal distribution, with avg 2.0 and stdev 1.0", pdf.toString());
        assertEquals(0.5, pdf.cdfEval(2), 1e-12);
        assertDensityIsCdfSlope(pdf, 2.5);
        PDFNormal constant = new PDFNormal(new double[]{5, 5});
        assertEquals(0, constant.pdfEval(5) + constant.cdfEval(6), 0);
    }

    @Test
    public void exponentialFrom2And3And7() {
        PDFExponential pdf = new PDFExponential(new double[]{2, 3, 7});
        // The rate 0.5 equals 1 / (mean 4 - minimum 2). At x = 4 the exponent is -0.5 * 2 = -1,
        // which gives the CDF 1 - e^-1 and the density 0.5 * e^-1 checked below.
        assertEquals("Exponential distribution, with f(x) = 0.5*e^[-0.5*(x-2.0)], and x >= 2.0",
                pdf.toString());
        assertEquals(1 - Math.exp(-1), pdf.cdfEval(4), 1e-12);
        assertEquals(0.5 * Math.exp(-1), pdf.pdfEval(4), 1e-12);
        assertEquals(0, pdf.pdfEval(1) + pdf.cdfEval(1), 0);
    }

    @Test
    public void powerLaw() {
        // mean of log(x - min + 1) is 0.5, so beta = 3
        PDFPowerLaw pdf = new PDFPowerLaw(new double[]{0, Math.E - 1});
        // The coefficient 2.0 is beta - 1 for beta = 3. At x = e - 1 the CDF is 1 - (x + 1)^-2 = 1
        // - e^-2, and at x = 0 the density is 2 * 1^-3 = 2.
        assertEquals("PowerLaw distribution, with f(x) = 2.0*(x+1.0)^-3.0, and x >= 0.0",
                pdf.toString());
        assertEquals(1 - Math.exp(-2), pdf.cdfEval(Math.E - 1), 1e-12);
        assertEquals(2, pdf.pdfEval(0), 1e-12);
        assertEquals(0, pdf.pdfEval(-1) + pdf.cdfEval(-1), 0);
    }

    @Test
    public void triangularWithTheModeClampedToTheRange() {
        PDFTriangular pdf = new PDFTriangular(new double[]{0, 3, 6});
        assertEquals("Triangular distribution, with min 0.0, max 6.0, and mode 3.0", pdf.toString());
        // Symmetric data put the mode at the midpoint, so half the mass lies below 3 and the peak
        // height is 2 / (6 - 0) = 1/3.
        assertEquals(0.5, pdf.cdfEval(3), 1e-12);
        assertEquals(1. / 3, pdf.pdfEval(3), 1e-12);
        assertEquals(0, pdf.pdfEval(7), 0);
        // These two cases expect the mode clamped to the ends of the data range, 0 and 6.
        assertTrue(new PDFTriangular(new double[]{0, 0, 0, 6}).toString().endsWith("mode 0.0"));
        PDFTriangular high = new PDFTriangular(new double[]{0, 6, 6, 6});
        assertTrue(high.toString().endsWith("mode 6.0"));
        // With the mode at the maximum, the peak sits at 6, where the CDF reaches exactly 1 and
        // the density is still 2 / 6.
        assertEquals(1, high.cdfEval(6), 0);
        assertEquals(1. / 3, high.pdfEval(6), 1e-12);
        PDFTriangular constant = new PDFTriangular(new double[]{5, 5});
        assertEquals(0, constant.pdfEval(5) + constant.cdfEval(6), 0);
    }

    @Test
    public void boxCoxPowerBranchPrintsTheShiftItApplies() {
        Random random = new Random(13);
        double[] X = new double[400];
        for (int i = 0; i < X.length; i++) {
            X[i] = 10 + random.nextGaussian();
        }
        PDFBoxCox pdf = new PDFBoxCox(X);
        assertTrue(pdf.toString(), pdf.toString().startsWith("Box-Cox distribution, where y = ( [x+1]^"));
        assertEquals(0.5, pdf.cdfEval(10), 0.05);
        assertDensityIsCdfSlope(pdf, 10.5);
        // symmetric data keep the initial exponent 1
        PDFBoxCox linear = new PDFBoxCox(new double[]{1, 2, 3, 4, 5});
        assertEquals(0.5, linear.cdfEval(3), 1e-12);
        assertDensityIsCdfSlope(linear, 3.5);
    }

    @Test
    public void boxCoxLognormalBranch() {
        Random random = new Random(14);
        double[] X = new double[400];
        for (int i = 0; i < X.length; i++) {
            // The logarithm of these values is normal, so the fit should report the lognormal
            // case, and -1, outside its support, should get density and CDF 0.
            X[i] = Math.exp(2 * random.nextGaussian());
        }
        PDFBoxCox pdf = new PDFBoxCox(X);
        assertTrue(pdf.toString(), pdf.toString().contains("), i.e. x is lognormal"));
        assertDensityIsCdfSlope(pdf, 1.5);
        assertEquals(0, pdf.pdfEval(-1) + pdf.cdfEval(-1), 0);
    }
}
