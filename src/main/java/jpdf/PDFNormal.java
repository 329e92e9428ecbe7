package jpdf;

/**
 * Normal-Gaussian distribution family
 *
 */
public class PDFNormal extends PDFType {
    double avg=0;  // Average
    double std=0;  // Standard deviation

    /**
     * Construct a Gaussian based on the given values (do not check if they are normal!)
     */
    public PDFNormal(double[] X) {
        double xx=0;
        for(int i=0;i<X.length;i++) {
            avg+=X[i]; xx+=X[i]*X[i];
        }
        avg/=X.length;
        xx/=X.length;
        // Divides by n. Constant data gives 0, which makes every evaluation return 0.
        std = Math.sqrt(xx - avg*avg);
    }
    @Override
    public double fitness(double[] X){
        if (std == 0) return 0;
        else return super.fitness(X);
    }
    public static double cdf_01(double x) {
        // Logistic curve in place of the normal CDF: cdf_01(0) = 0.5, cdf_01(1) ≈ 0.86.
        return 1./(1.+Math.pow(Math.E,-1.8138*x));//aprox        
    }
    public static double pdf_01(double x) {
        // Central difference with step 0.01.
        return (cdf_01(x+0.01)-cdf_01(x-0.01))/0.02;//aprox        
    }
    @Override
    public double cdfEval(double x) {
        if (std == 0) return 0;
        return cdf_01((x-avg)/std);// CDF
    }
    @Override
    public double pdfEval(double x) {
        if (std == 0) return 0;
        return pdf_01((x-avg)/std)/std;// PDF
    }
    @Override
    public String toString() {
        String s="Normal distribution, with avg " + shortDouble(avg)+ " and stdev " + shortDouble(std);
        return s;
    }

}
