/*
 * Pins the edges of CalcUtil's rules: the PFT and CFT class a score triple falls in, the fail when
 * one argument is zero, the hybrid pull-up score for each gender, and the body-fat limit steps.
 */
package com.elvafen.iCorps.utils;

import static org.junit.Assert.assertEquals;

import com.elvafen.iCorps.utils.CalcUtil.FTClass;
import com.elvafen.iCorps.utils.CalcUtil.Gender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The band and class rules the PFT and CFT screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalcUtilTest {

    @Test
    public void classBandEdges() {
        // With the other two held at 100, lowering the third PFT argument from 35 to 34 drops the
        // class from FIRST to SECOND.
        assertEquals(FTClass.FIRST, CalcUtil.calculatePFTClass(100, 100, 35));
        assertEquals(FTClass.SECOND, CalcUtil.calculatePFTClass(100, 100, 34));
        // For the CFT the second argument decides here: 60 keeps SECOND, 59 gives THIRD.
        assertEquals(FTClass.SECOND, CalcUtil.calculateCFTClass(100, 60, 40));
        assertEquals(FTClass.THIRD, CalcUtil.calculateCFTClass(100, 59, 40));
        assertEquals(FTClass.THIRD, CalcUtil.calculatePFTClass(40, 40, 40));
    }

    @Test
    public void oneFailedEventFailsTheTest() {
        // A single zero argument gives FAIL even with the others at 100, for the PFT and the CFT
        // alike.
        assertEquals(FTClass.FAIL, CalcUtil.calculatePFTClass(100, 100, 0));
        assertEquals(FTClass.FAIL, CalcUtil.calculateCFTClass(0, 100, 100));
    }

    @Test
    public void femalePullupFloorIsSixtyAndBelowItFails() {
        // For FEMALE, one pull-up already scores 60 and four score 80, while zero scores 0; MALE
        // with four gets 40.
        assertEquals(60, CalcUtil.hybridPullupScore(Gender.FEMALE, 18, 1));
        assertEquals(80, CalcUtil.hybridPullupScore(Gender.FEMALE, 18, 4));
        assertEquals(0, CalcUtil.hybridPullupScore(Gender.FEMALE, 18, 0));
        assertEquals(40, CalcUtil.hybridPullupScore(Gender.MALE, 18, 4));
    }

    @Test
    public void bodyFatLimitBandEdges() {
        // The limit rises by one between 26 and 27 and between 45 and 46 for true, and between 39
        // and 40 for false.
        assertEquals(18, CalcUtil.maxBodyFat(true, 26));
        assertEquals(19, CalcUtil.maxBodyFat(true, 27));
        assertEquals(20, CalcUtil.maxBodyFat(true, 45));
        assertEquals(21, CalcUtil.maxBodyFat(true, 46));
        assertEquals(27, CalcUtil.maxBodyFat(false, 39));
        assertEquals(28, CalcUtil.maxBodyFat(false, 40));
    }
}
