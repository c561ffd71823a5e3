/*
 * Fits the line once, in the constructor, from the means and then the centred sums; y must have at
 * least as many entries as x, since both loops run to x.length.
 */
package com.renvalor.framework.ml;

/**
 * Ordinary least-squares fit of y = slope * x + intercept.
 */
public class LinearRegression {
	private final int n;
	private final double slope;
	private final double intercept;

	public LinearRegression(double[] x, double[] y) {
		n = x.length;
		double xMean = 0d;
		double yMean = 0d;
		for (int i = 0; i < n; i++) {
			xMean += x[i] / n;
			yMean += y[i] / n;
		}
		double xy = 0d;
		double xx = 0d;
		for (int i = 0; i < n; i++) {
			xy += (x[i] - xMean) * (y[i] - yMean);
			xx += (x[i] - xMean) * (x[i] - xMean);
		}
		// Example: x {1,2,3} and y {2,4,6} give means 2 and 4, xy 4 and xx 2, so the slope is 2
		// and the intercept 0.
		slope = xy / xx;
		intercept = yMean - slope * xMean;
	}

	public double slope() {
		return slope;
	}

	@Override
	public String toString() {
		return "y = " + slope + " * x + " + intercept + " (n = " + n + ")";
	}
}
