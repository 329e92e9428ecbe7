/*
 * Tests JointPDF on data whose structure is known in advance. Helper methods build two-column
 * sets, either exact patterns with a chosen slope or seeded exponential samples with a linear
 * dependency. Each test fits a JointPDF and checks its printed model, density, CDF, fitness or
 * sampling output. Expected marginals are rebuilt separately through PDFType.autoFit on the
 * transformed columns.
 */
package jpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

public class JointPDFTest {

    // X1 = A, X2 = slope * A + B: A and B take the values ±1 with no covariance
    private static double[][] patterns(double slope) {
        // Every block of four rows holds each combination once, and 400 is a multiple of four, so
        // A and B have a sample covariance of exactly zero and the fitted slope should be exactly
        // slope. With slope 0.5 the rows are (1, 1.5), (1, -0.5), (-1, 0.5) and (-1, -1.5).
        double[] A = {1, 1, -1, -1}, B = {1, -1, 1, -1};
        double[][] data = new double[400][];
        for (int i = 0; i < data.length; i++) {
            data[i] = new double[]{A[i % 4], slope * A[i % 4] + B[i % 4]};
        }
        return data;
    }

    // X1 exponential, X2 = slope * X1 + noise * normal
    private static double[][] sample(double slope, double noise) {
        // The fixed seed makes every call return the same rows, so a test can rebuild identical
        // data by calling again.
        Random random = new Random(7);
        double[][] data = new double[400][2];
        for (double[] row : data) {
            // This is an inverse-CDF draw of a rate-1 exponential. Since 1 - nextDouble() lies in
            // (0, 1], the logarithm stays finite.
            row[0] = -Math.log(1 - random.nextDouble());
            row[1] = slope * row[0] + noise * random.nextGaussian();
        }
        return data;
    }

    // column k less slope times column 0: the transformed variable T_k
    private static double[] column(double[][] data, int k, double slope) {
        double[] X = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            X[i] = data[i][k] - slope * data[i][0];
        }
        return X;
    }

    @Test
    public void fitDecorrelatesAndDropsDependentVariables() {
        assertTrue(new JointPDF(patterns(0)).toString().contains(" T2 = 1.0 X2 \n"));
        assertTrue(new JointPDF(patterns(0.5)).toString().contains(" T2 = -0.5 X1 + 1.0 X2 \n"));
        String model = new JointPDF(sample(2, 0.01)).toString();
        // With noise 0.01 the fitted coefficient lands near 2, so the pattern accepts any value
        // printed as 1.99... or 2.00.... The (?s) flag lets .* cross line breaks.
        assertTrue(model, model.matches("(?s).*\n  X2 = (1\\.99|2\\.00)\\d* X1 \n.*"));
        assertTrue(model, model.contains(" f2 = 1 (ignored due to functional dependency)"));
    }

    @Test
    public void negativeDependencyIsDropped() {
        String model = new JointPDF(sample(-2, 0.01)).toString();
        assertTrue(model, model.matches("(?s).*\n  X2 = -(1\\.99|2\\.00)\\d* X1 \n.*"));
        assertTrue(model, model.contains(" f2 = 1 (ignored due to functional dependency)"));
    }

    @Test
    public void toStringPrintsTransformationsMarginalsAndFitness() {
        double[][] data = patterns(0.5);
        String model = new JointPDF(data).toString();
        assertTrue(model, model.contains("\nTransformations:\n T1 = 1.0 X1 \n"));
        assertTrue(model, model.contains(" f1: " + PDFType.autoFit(column(data, 0, 0)) + "\n"));
        assertTrue(model, model.contains(" f2: " + PDFType.autoFit(column(data, 1, 0.5)) + "\n"));
        assertTrue(model, model.contains("\nOverall fitness: "));
    }

    @Test
    public void pdfIsTheProductOfTheMarginalsAtTheTransformedPoint() {
        double[][] data = patterns(0.5);
        // The point (0.3, 0.4) maps to T1 = 0.3 and T2 = 0.4 - 0.5 * 0.3 = 0.25. The joint density
        // there should equal the product of the two marginal densities.
        double expected = PDFType.autoFit(column(data, 0, 0)).pdfEval(0.3)
                * PDFType.autoFit(column(data, 1, 0.5)).pdfEval(0.4 - 0.5 * 0.3);
        assertTrue(expected > 0);
        assertEquals(expected, new JointPDF(data).pdfEval(new double[]{0.3, 0.4}), 1e-12);
    }

    @Test
    public void cdfGrowsFromZeroBelowTheDataToOneAboveIt() {
        JointPDF pdf = new JointPDF(sample(1, 1));
        double low = pdf.cdfEval(new double[]{0.3, 0});
        double high = pdf.cdfEval(new double[]{1.4, 1.9});
        assertEquals(0, pdf.cdfEval(new double[]{-100, -100}), 0);
        // The 0.3 gap checks that the CDF rises markedly between the two points, not merely that
        // it stays inside (0, 1).
        assertTrue(low > 0 && low + 0.3 < high && high < 1);
        assertEquals(1, pdf.cdfEval(new double[]{100, 100}), 0);
    }

    @Test
    public void cdfIsZeroWhenEveryDensityIsZero() {
        // constant data: the chosen normal marginal has std 0 and density 0 everywhere
        JointPDF pdf = new JointPDF(new double[][]{{5}, {5}, {5}});
        assertEquals(0, pdf.cdfEval(new double[]{6}), 0);
    }

    @Test
    public void fitnessIsHighOnTheFittedDataAndLowOnOtherData() {
        double[][] data = sample(1, 1);
        // The same seed makes this an exact copy at first. Mirroring its first column as 3 - x
        // then turns the right-skewed exponential into a left-skewed shape the model was not
        // fitted to.
        double[][] other = sample(1, 1);
        for (double[] row : other) {
            row[0] = 3 - row[0];
        }
        JointPDF pdf = new JointPDF(data);
        assertTrue(pdf.fitness(data) > 0.8);
        assertTrue(pdf.fitness(other) < 0.7);
    }

    @Test
    public void doubleSampleGivesPairsOfCdfs() {
        double[][] data = sample(1, 1);
        double[][] pairs = new JointPDF(data).doubleSample(data, 30);
        assertEquals(30, pairs.length);
        for (double[] pair : pairs) {
            assertEquals(2, pair.length);
            assertTrue(pair[0] >= 0 && pair[0] <= 1 && pair[1] >= 0 && pair[1] <= 1);
        }
    }

    @Test
    public void textSampleGivesModelAndEmpiricalCdfLines() {
        double[][] data = sample(1, 1);
        String[] lines = new JointPDF(data).textSample(data, 6).split("\n");
        assertEquals(6, lines.length);
        // the first point lies above all the data
        assertEquals("1.0", lines[0].split(",")[1]);
        assertTrue(Double.parseDouble(lines[0].split(",")[0]) > 0.9);
        for (String line : lines) {
            String[] pair = line.split(",");
            assertEquals(2, pair.length);
            double model = Double.parseDouble(pair[0]), empirical = Double.parseDouble(pair[1]);
            assertTrue(model >= 0 && model <= 1 && empirical >= 0 && empirical <= 1);
        }
    }
}
