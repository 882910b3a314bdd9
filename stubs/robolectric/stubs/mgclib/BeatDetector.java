/*
 * Part of the stand-in for the ECG library libmgc_mobile (not available here): a simple QRS detector. A beat is
 * the highest sample shortly after the upstroke slope (x[n] - x[n-4]) passes an adaptive threshold (and a floor
 * that P and T waves stay under), at least 250 ms after the previous beat.
 */
package stubs.mgclib;

import java.util.ArrayList;
import java.util.List;

public class BeatDetector {
    private static final int LEARN = 500;       // 2 s at 250 Hz to learn the slope scale
    private static final int REFRACTORY = 62;   // 250 ms
    private static final int SEARCH = 15;       // 60 ms to find the peak after the upstroke
    private static final int MIN_SLOPE = 12;    // 0.15 mV in 16 ms: steeper than P and T waves

    private final int[] history = new int[5];
    private int count;
    private double peakSlope;
    private int lastBeat = -REFRACTORY;
    private int searchEnd = -1;
    private int bestIndex;
    private int bestValue;
    private int searchSlope;
    public final List<Integer> beats = new ArrayList<>();

    /** feeds one sample; returns true when it completes a beat */
    public boolean add(int x) {
        int n = count++;
        int slope = x - history[(n + 1) % 5];
        history[n % 5] = x;
        if (n < LEARN) {
            peakSlope = Math.max(peakSlope, slope);
            return false;
        }
        if (searchEnd >= 0) {
            searchSlope = Math.max(searchSlope, slope);
            if (x > bestValue) {
                bestValue = x;
                bestIndex = n;
            }
            if (n >= searchEnd) {
                searchEnd = -1;
                peakSlope = 0.875 * peakSlope + 0.125 * searchSlope;
                lastBeat = bestIndex;
                beats.add(bestIndex);
                return true;
            }
        } else if (slope > Math.max(0.4 * peakSlope, MIN_SLOPE) && n - lastBeat > REFRACTORY) {
            searchEnd = n + SEARCH;
            bestIndex = n;
            bestValue = x;
            searchSlope = slope;
        }
        return false;
    }

    /** the heart rate from the last (up to four) RR intervals, 0 before two beats */
    public int heartRate() {
        int size = beats.size();
        if (size < 2) {
            return 0;
        }
        int from = Math.max(0, size - 5);
        double rr = (beats.get(size - 1) - beats.get(from)) / (double) (size - 1 - from);
        return (int) Math.round(60 * 250 / rr);
    }
}
