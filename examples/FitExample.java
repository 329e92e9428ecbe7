import jpdf.JointPDF;
import java.util.Random;

/**
 * Fits a joint PDF to 300 samples of three related variables and prints what it found.
 * Run after the build: java -cp target/classes examples/FitExample.java
 */
public class FitExample {
    public static void main(String[] args) {
        Random random = new Random();
        double[][] data = new double[300][3]; // rows are samples, columns variables
        for (double[] row : data) {
            row[0] = -Math.log(1 - random.nextDouble()); // exponential
            row[1] = row[0] + random.nextGaussian(); // correlated with the first
            row[2] = 3 * row[0] - row[1]; // a linear function of the first two
        }
        JointPDF pdf = new JointPDF(data);
        System.out.println(pdf);
        double[] point = {1, 1, 2};
        System.out.println("pdf(1, 1, 2) = " + pdf.pdfEval(point));
        System.out.println("cdf(1, 1, 2) = " + pdf.cdfEval(point));
        System.out.println("model,empirical CDF at 5 points:");
        System.out.print(pdf.textSample(data, 5));
    }
}
