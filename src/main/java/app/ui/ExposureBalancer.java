/*
 * Derives one setting index or EV adjustment for the second table from the settings of both
 * tables, so the two exposures stay matched. Each table gets a stop base from the fixed stops
 * lookup, and ratioA and ratioB convert index differences between the two bases' step sizes. Each
 * compute method turns index differences and an EV difference into second-table steps, then clamps
 * the solved index where there is one. It then sets lastBase and calls applyValues for both slots,
 * refreshing the public result arrays. setBaseValues changes bases and ratios for later calls;
 * until it runs both ratios stay 1.
 */
package app.ui;

import androidx.core.util.Pair;

import com.welrovel.android.photographerscompanion.ExposureTable;
import com.welrovel.android.photographerscompanion.PhotoUtils;

/**
 * Balances the exposure settings of two exposure tables: one index of the second table is solved
 * so that both settings keep the same exposure.
 */
public class ExposureBalancer {
    /** Set when the last solved index had to be clamped to the table bounds. */
    public boolean clamped;
    /**
     * valuesA, valuesB and stepsB are filled only by applyValues: slot 0 comes from the first
     * table and slot 1 from the second, and each valuesA entry is isoToStops of the matching
     * valuesB and stepsB entries.
     */
    public double[] valuesA;
    public double[] valuesB;
    /**
     * Shutter result of the second table, set by every compute method and by updateBase before the
     * result slots are refreshed.
     */
    public double lastBase;
    public int[] stepsB;
    private double baseA;
    private double baseB;
    /**
     * ratioA and ratioB are reciprocals of each other after setBaseValues, and both start at 1.
     */
    private double ratioB;
    private double ratioA;
    private final ExposureTable first;
    private final ExposureTable second;
    /**
     * Stop bases indexed by step setting; an index outside 0..3 passed to the constructor or
     * setBaseValues throws ArrayIndexOutOfBoundsException.
     */
    private final double[] stops;

    public ExposureBalancer(final ExposureTable pFirstTable, final ExposureTable pSecondTable) {
        stops = new double[]{1, 2, 3, 10};
        clamped = false;
        ratioA = 1;
        ratioB = 1;
        valuesA = new double[2];
        valuesB = new double[2];
        stepsB = new int[2];
        first = pFirstTable;
        second = pSecondTable;
        baseA = stops[pFirstTable.stepSettings[1]];
        baseB = stops[pSecondTable.stepSettings[1]];
    }

    /**
     * pLens 0 writes slot 0 from the first table with baseA, and any other value writes slot 1
     * from the second table with baseB. pAp indexes isoValues, pIdx indexes apertureValues, pM
     * goes to shutterForStops, and pAdj is added to the computed EV.
     */
    private void applyValues(final int pLens, final int pAp, final int pIdx, final int pM,
                             final double pAdj) {
        if (pLens == 0) {
            stepsB[0] = first.isoValues[pAp];
            valuesB[0] = PhotoUtils.computeEv(first.apertureValues[pIdx],
                    first.shutterForStops(pM, baseA)) + pAdj;
            valuesA[0] = PhotoUtils.isoToStops(valuesB[0], stepsB[0]);
        } else {
            stepsB[1] = second.isoValues[pAp];
            valuesB[1] = PhotoUtils.computeEv(second.apertureValues[pIdx],
                    second.shutterForStops(pM, baseB)) + pAdj;
            valuesA[1] = PhotoUtils.isoToStops(valuesB[1], stepsB[1]);
        }
    }

    /**
     * pArrayLength is the highest valid index, not a length, and callers pass length - 1. The flag
     * is reset on every call, so it reflects only the latest solve; computeDelta and updateBase
     * never change it.
     */
    private int clampIndex(final int pIdx, final int pArrayLength) {
        int result;

        clamped = false;

        if (pIdx < 0) {
            clamped = true;
            result = 0;
        } else if (pIdx > pArrayLength) {
            clamped = true;
            result = pArrayLength;
        } else {
            result = pIdx;
        }

        return result;
    }

    // Solves the shutter speed index of the second table
    public Pair<Integer, Integer> computeForward(final int pA, final int pB, final int pC, final int pD,
                                                final double pE1, final double pF2, final int pA5) {
        final int stepIdx1, stepIdx2;
        final int deltaAdj;
        final int multA, multB;

        // Converts an index difference into second-table steps. After setBaseValues(0, 2), ratioA
        // is 1/3 and ratioB is 3, so pB = 6 and pA = 1 give round((2 - 1) * 3) = 3. With both
        // ratios at 1 the result is simply pB - pA.
        stepIdx1 = (int) Math.round((Math.round(pB * ratioA) - pA) * ratioB);
        stepIdx2 = (int) Math.round((Math.round(pD * ratioA) - pC) * ratioB);
        // EV difference in second-table steps: 0.5 EV with baseB 3 rounds 1.5 up to 2.
        deltaAdj = (int) Math.round((pF2 - pE1) * baseB);
        multA = (int) Math.round(pA5 * ratioB) + stepIdx1 - stepIdx2 - deltaAdj;
        multB = clampIndex(multA, second.apertureValues.length - 1);
        lastBase = second.shutterForStops(pD, baseB);
        applyValues(0, pA, pA5, pC, pE1);
        applyValues(1, pB, multB, pD, pF2);

        // The unclamped solution comes first and the clamped index second, so a caller can see how
        // far the solve went out of range.
        return new Pair<>(multA, multB);
    }

    // Solves the exposure adjustment of the second table
    public double computeDelta(final int pShift1, final int pShift2, final int pAp1,
                                final int pAp2, final int pC1, final int pC2, final double pEv1) {
        final int deltaC;
        final int deltaA;
        final int adjA;
        final double adjB;

        deltaA = (int) Math.round((Math.round(pShift2 * ratioA) - pShift1) * ratioB);
        deltaC = (int) Math.round((Math.round(pAp2 * ratioA) - pAp1) * ratioB);
        adjA = deltaC - deltaA - (int) Math.round((Math.round(pC2 * ratioA) - pC1) * ratioB);
        // adjA is an int but baseB is a double, so this divides in floating point: adjA 2 with
        // baseB 3 adds about 0.667 EV.
        adjB = pEv1 + adjA / baseB;
        lastBase = second.shutterForStops(pC2, baseB);
        applyValues(0, pAp1, pShift1, pC1, pEv1);
        applyValues(1, pAp2, pShift2, pC2, adjB);

        return adjB;
    }

    // Solves the ISO index of the second table
    public Pair<Integer, Integer> computeTrailing(final int pStep1, final int pStep2, final int pAp1,
                                                 final int pAp2, final double pEv1, final double pEv2, final int pSteps1) {
        final int stepIdx1, stepIdx2;
        final int deltaAdj;
        final int adjA, adjB;

        stepIdx1 = (int) Math.round((Math.round(pStep2 * ratioA) - pStep1) * ratioB);
        stepIdx2 = (int) Math.round((Math.round(pAp2 * ratioA) - pAp1) * ratioB);
        deltaAdj = (int) Math.round((pEv2 - pEv1) * baseB);
        // Here the difference terms are added, whereas computeForward and computeLeading subtract
        // them.
        adjA = (int) Math.round(pSteps1 * ratioB) + stepIdx2 + stepIdx1 + deltaAdj;
        adjB = clampIndex(adjA, second.isoLabels.length - 1);
        lastBase = second.shutterForStops(pAp2, baseB);
        applyValues(0, pSteps1, pStep1, pAp1, pEv1);
        applyValues(1, adjB, pStep2, pAp2, pEv2);

        return new Pair<>(adjA, adjB);
    }

    // Solves the aperture index of the second table
    public Pair<Integer, Integer> computeLeading(final int pShutter1, final int pShutter2,
                                                final int pIso1, final int pIso2,
                                                final double pEv1, final double pEv2, final int pAperture) {
        final int deltaIso;
        final int deltaShutter;
        final int deltaAdj;
        final int adjA, adjB;

        deltaIso = (int) Math.round((Math.round(pIso2 * ratioA) - pIso1) * ratioB);
        deltaShutter = (int) Math.round((Math.round(pShutter2 * ratioA) - pShutter1) * ratioB);
        deltaAdj = (int) Math.round((pEv2 - pEv1) * baseB);
        adjA = (int) Math.round(pAperture * ratioB) + deltaIso - deltaShutter - deltaAdj;
        adjB = clampIndex(adjA, second.speedLabels.length - 1);
        lastBase = second.shutterForStops(adjA, baseB);
        applyValues(0, pIso1, pShutter1, pAperture, pEv1);
        applyValues(1, pIso2, pShutter2, adjB, pEv2);

        return new Pair<>(adjA, adjB);
    }

    /**
     * Refreshes lastBase and both result slots from the given indices without solving anything,
     * and the clamped flag keeps its last value.
     */
    public void updateBase(final int pShutterSpeed1, final int pShutterSpeed2,
                                  final int pIsoValue1, final int pIsoValue2, final int pAperture1, final int pAperture2,
                                  final double pValueA, final double pValueB) {
        lastBase = second.shutterForStops(pAperture2, baseB);
        applyValues(0, pIsoValue1, pShutterSpeed1, pAperture1, pValueA);
        applyValues(1, pIsoValue2, pShutterSpeed2, pAperture2, pValueB);
    }

    /**
     * pB picks the first table's new base and pC the second's. The local baseB shadows the field,
     * which is why the field is written through this.
     */
    public void setBaseValues(final int pB, final int pC) {
        final double baseC = stops[pC];
        final double baseB = stops[pB];

        ratioB = baseC / baseB;
        ratioA = baseB / baseC;
        baseA = baseB;
        this.baseB = baseC;
    }
}
