/*
 * Scores fitness events against age and gender brackets, combines three event scores into a pass
 * class, and estimates body fat against an age limit. Each of the seven event scorers picks a low
 * and a high anchor for the bracket, maps the result linearly so the low anchor earns minScore and
 * the high anchor earns the top score, then clamps and rounds. A score under minScore becomes 0,
 * and the two class methods treat that 0 as an automatic FAIL before summing. Times are whole
 * seconds, matching the anchors built by timeToSec. Every member is static and no state is shared
 * between calls.
 */
package com.elvafen.iCorps.utils;

public class CalcUtil {

    /**
     * 시간을 초로 변환
     * @param min int 분을 입력
     * @param sec int 초를 입력
     * @return double 시간을 초로 반환
     */
    public static double timeToSec(int min, int sec) {
        // The multiplication is done in int and only the sum is widened to double, e.g.
        // timeToSec(3, 19) gives 199.0.
        return (min * 60) + sec;
    }

    /**
     * MTC 점수 계산
     * @param gender Gender
     * @param age int
     * @param mtcTime long
     * @return long
     */
    public static long mtcScore(Gender gender, int age, long mtcTime) {
        // These stay 0 when no bracket matches, as for an age under 17, and the ratio then divides
        // by zero. A positive time then drives the score to negative infinity and clamps it to 0.
        // A time of 0 gives NaN, which Math.round turns into 0.
        double minTime = 0;
        double maxTime = 0;
        // The score earned at exactly minTime, the slowest passing time; the clamp below uses the
        // same 40 as its cut-off.
        final int minScore = 40;

        // A null gender throws NullPointerException here. Each bracket's first bound is the larger
        // number of seconds (the slow end) and the second is the smaller (the fast end).
        if (gender.equals(Gender.FEMALE)) {
            if (age >= 17 && age <= 20) {
                minTime = timeToSec(4, 36);
                maxTime = timeToSec(3, 19);
            } else if (age >= 21 && age <= 25) {
                minTime = timeToSec(4, 41);
                maxTime = timeToSec(3, 13);
            } else if (age >= 26 && age <= 30) {
                minTime = timeToSec(4,45);
                maxTime = timeToSec(3,10);
            } else if (age >= 31 && age <= 35) {
                minTime = timeToSec(4,46);
                maxTime = timeToSec(3,12);
            } else if (age >= 36 && age <= 40) {
                minTime = timeToSec(4,55);
                maxTime = timeToSec(3,18);
            } else if (age >= 41 && age <= 45) {
                minTime = timeToSec(4,58);
                maxTime = timeToSec(3,25);
            } else if (age >= 46 && age <= 50) {
                minTime = timeToSec(5,26);
                maxTime = timeToSec(3,39);
            } else if (age >= 51 ) {
                minTime = timeToSec(5,52);
                maxTime = timeToSec(3, 55);
            }
        } else if (gender.equals(Gender.MALE)) {
            if (age >= 17 && age <= 20) {
                minTime = timeToSec(3,45);
                maxTime = timeToSec(2,40);
            } else if (age >= 21 && age <= 25) {
                minTime = timeToSec(3,45);
                maxTime = timeToSec(2,38);
            } else if (age >= 26 && age <= 30) {
                minTime = timeToSec(3,48);
                maxTime = timeToSec(2,39);
            } else if (age >= 31 && age <= 35) {
                minTime = timeToSec(3,51);
                maxTime = timeToSec(2,42);
            } else if (age >= 36 && age <= 40) {
                minTime = timeToSec(3,58);
                maxTime = timeToSec(2,45);
            } else if (age >= 41 && age <= 45) {
                minTime = timeToSec(4,11);
                maxTime = timeToSec(2,52);
            } else if (age >= 46 && age <= 50) {
                minTime = timeToSec(4,28);
                maxTime = timeToSec(3,1);
            } else if (age >= 51 ) {
                minTime = timeToSec(5,7);
                maxTime = timeToSec(3, 5);
            }
        }
        // Spreads 60 points over the seconds between the slow and fast anchors. For a female aged
        // 17 to 20, minTime is 276 and maxTime is 199, so the gap is 77 and each second saved is
        // worth about 0.779 points.
        double ratio = 60 / (minTime - maxTime);
        // The score rises as the time drops below minTime. Continuing the example, a time of 238
        // gives (276 - 238) * 0.779 + 40 ≈ 69.6.
        double score = (minTime - mtcTime) * ratio + minScore;
        // Times faster than maxTime would pass 100, so they are capped. Times slower than minTime
        // fall under 40 and become 0, the fail marker that the class methods check for, so results
        // are 0 or 40 to 100.
        if (score > 100) {
            score = 100;
        } else if (score < 40) {
            score = 0;
        }
        // Math.round on a double returns a long and rounds halves up, so 69.6 becomes 70.
        return Math.round(score);
    }

    /**
     * ACL 점수 계산
     * @param gender Gender
     * @param age int
     * @param liftCount int
     * @return long
     */
    public static long aclScore(Gender gender, int age, int liftCount) {
        // Unlike the timed events, a higher count is better here, so minCount is the passing floor
        // worth 40 and maxCount is the count worth 100.
        double minCount = 0;
        double maxCount = 0;
        final int minScore = 40;

        if (gender.equals(Gender.FEMALE)) {
            if (age >= 17 && age <= 20) {
                minCount = 30;
                maxCount = 66;
            } else if (age >= 21 && age <= 25) {
                minCount = 30;
                maxCount = 74;
            } else if (age >= 26 && age <= 30) {
                minCount = 30;
                maxCount = 75;
            } else if (age >= 31 && age <= 35) {
                minCount = 30;
                maxCount = 72;
            } else if (age >= 36 && age <= 40) {
                minCount = 30;
                maxCount = 70;
            } else if (age >= 41 && age <= 45) {
                minCount = 28;
                maxCount = 62;
            } else if (age >= 46 && age <= 50) {
                minCount = 26;
                maxCount = 53;
            } else if (age >= 51 ) {
                minCount = 6;
                maxCount = 44;
            }
        } else if (gender.equals(Gender.MALE)) {
            if (age >= 17 && age <= 20) {
                minCount = 62;
                maxCount = 106;
            } else if (age >= 21 && age <= 25) {
                minCount = 67;
                maxCount = 115;
            } else if (age >= 26 && age <= 30) {
                minCount = 67;
                maxCount = 116;
            } else if (age >= 31 && age <= 35) {
                minCount = 67;
                maxCount = 120;
            } else if (age >= 36 && age <= 40) {
                minCount = 67;
                maxCount = 110;
            } else if (age >= 41 && age <= 45) {
                minCount = 66;
                maxCount = 106;
            } else if (age >= 46 && age <= 50) {
                minCount = 65;
                maxCount = 100;
            } else if (age >= 51 ) {
                minCount = 16;
                maxCount = 95;
            }
        }
        // For a male aged 21 to 25 the anchors are 67 and 115, so each extra lift is worth 60 / 48
        // = 1.25 points; 91 lifts give 24 * 1.25 + 40 = 70.
        double ratio = 60 / (maxCount - minCount);
        double score = (liftCount - minCount) * ratio + minScore;
        // A count below minCount yields under 40 and is zeroed, while a count above maxCount is
        // capped at 100.
        if (score > 100) {
            score = 100;
        } else if (score < 40) {
            score = 0;
        }
        return Math.round(score);
    }

    /**
     * MAUF 계산
     * @param gender Gender
     * @param age int
     * @param maufTime long
     * @return long
     */
    public static long maufScore(Gender gender, int age, long maufTime) {
        // Same slow-to-fast time mapping as mtcScore, with its own per-bracket anchors in seconds.
        double minTime = 0;
        double maxTime = 0;
        final int minScore = 40;

        if (gender.equals(Gender.FEMALE)) {
            if (age >= 17 && age <= 20) {
                minTime = timeToSec(4, 53);
                maxTime = timeToSec(2, 55);
            } else if (age >= 21 && age <= 25) {
                minTime = timeToSec(4, 34);
                maxTime = timeToSec(2, 45);
            } else if (age >= 26 && age <= 30) {
                minTime = timeToSec(4,40);
                maxTime = timeToSec(2,42);
            } else if (age >= 31 && age <= 35) {
                minTime = timeToSec(4,44);
                maxTime = timeToSec(2,49);
            } else if (age >= 36 && age <= 40) {
                minTime = timeToSec(4,56);
                maxTime = timeToSec(2,53);
            } else if (age >= 41 && age <= 45) {
                minTime = timeToSec(5,1);
                maxTime = timeToSec(2,57);
            } else if (age >= 46 && age <= 50) {
                minTime = timeToSec(5,6);
                maxTime = timeToSec(3,35);
            } else if (age >= 51 ) {
                minTime = timeToSec(6,33);
                maxTime = timeToSec(3, 44);
            }
        } else if (gender.equals(Gender.MALE)) {
            if (age >= 17 && age <= 20) {
                minTime = timeToSec(3,17);
                maxTime = timeToSec(2,7);
            } else if (age >= 21 && age <= 25) {
                minTime = timeToSec(3,18);
                maxTime = timeToSec(2,4);
            } else if (age >= 26 && age <= 30) {
                minTime = timeToSec(3,22);
                maxTime = timeToSec(2,5);
            } else if (age >= 31 && age <= 35) {
                minTime = timeToSec(3,30);
                maxTime = timeToSec(2,10);
            } else if (age >= 36 && age <= 40) {
                minTime = timeToSec(3,42);
                maxTime = timeToSec(2,16);
            } else if (age >= 41 && age <= 45) {
                minTime = timeToSec(3,59);
                maxTime = timeToSec(2,23);
            } else if (age >= 46 && age <= 50) {
                minTime = timeToSec(4,14);
                maxTime = timeToSec(2,40);
            } else if (age >= 51 ) {
                minTime = timeToSec(6,9);
                maxTime = timeToSec(2, 52);
            }
        }
        // For a male aged 17 to 20 the anchors are 197 and 127 seconds, a gap of 70. A time of 162
        // gives 35 * 60 / 70 + 40 = 70.
        double ratio = 60 / (minTime - maxTime);
        double score = (minTime - maufTime) * ratio + minScore;
        if (score > 100) {
            score = 100;
        } else if (score < 40) {
            score = 0;
        }
        return Math.round(score);
    }

    /**
     * 혼합 풀업 계산
     * @param gender Gender
     * @param age int
     * @param pullupCount int
     * @return long
     */
    public static long hybridPullupScore(Gender gender, int age, int pullupCount) {
        double minCount = 0;
        double maxCount = 0;
        // Not final because the female branch raises it to 60. That narrows the span to 40 points
        // and raises the zeroing threshold to 60 as well.
        int minScore = 40;

        if (gender.equals(Gender.MALE)) {
            if (age >= 17 && age <= 20) {
                minCount = 4;
                maxCount = 20;
            } else if (age >= 21 && age <= 25) {
                minCount = 5;
                maxCount = 23;
            } else if (age >= 26 && age <= 30) {
                minCount = 5;
                maxCount = 23;
            } else if (age >= 31 && age <= 35) {
                minCount = 5;
                maxCount = 23;
            } else if (age >= 36 && age <= 40) {
                minCount = 5;
                maxCount = 21;
            } else if (age >= 41 && age <= 45) {
                minCount = 5;
                maxCount = 20;
            } else if (age >= 46 && age <= 50) {
                minCount = 4;
                maxCount = 19;
            } else if (age >= 51 ) {
                minCount = 3;
                maxCount = 18;
            }
        } else if (gender.equals(Gender.FEMALE)) {
            minScore = 60;
            if (age >= 17 && age <= 20) {
                minCount = 1;
                maxCount = 7;
            } else if (age >= 21 && age <= 25) {
                minCount = 1;
                maxCount = 9;
            } else if (age >= 26 && age <= 30) {
                minCount = 1;
                maxCount = 10;
            } else if (age >= 31 && age <= 35) {
                minCount = 1;
                maxCount = 9;
            } else if (age >= 36 && age <= 40) {
                minCount = 1;
                maxCount = 8;
            } else if (age >= 41 && age <= 45) {
                minCount = 1;
                maxCount = 6;
            } else if (age >= 46 && age <= 50) {
                minCount = 1;
                maxCount = 4;
            } else if (age >= 51 ) {
                minCount = 1;
                maxCount = 3;
            }
        }
        // The int numerator is divided by a double, so the result is not truncated. For a male
        // aged 21 to 25 (5 to 23) each pull-up is worth 60 / 18 ≈ 3.33 points, and 14 pull-ups
        // give 70.
        double ratio = (100 - minScore) / (maxCount - minCount);
        // For a female aged 26 to 30 (1 to 10) each pull-up is worth 40 / 9 ≈ 4.44 points. 5
        // pull-ups give 4 * 4.44 + 60 ≈ 77.8, which rounds to 78.
        double score = (pullupCount - minCount) * ratio + minScore;
        if (score > 100) {
            score = 100;
        } else if (score < minScore) {
            score = 0;
        }
        return Math.round(score);
    }

    /**
     * 혼합 푸쉬업 계산
     * @param gender Gender
     * @param age int
     * @param pushupCount int
     * @return long
     */
    public static long hybridPushupScore(Gender gender, int age, int pushupCount) {
        double minCount = 0;
        double maxCount = 0;
        // This event's span runs from 40 to 70 rather than 40 to 100, so its best score is 70.
        final int minScore = 40;

        if (gender.equals(Gender.MALE)) {
            if (age >= 17 && age <= 20) {
                minCount = 42;
                maxCount = 82;
            } else if (age >= 21 && age <= 25) {
                minCount = 40;
                maxCount = 87;
            } else if (age >= 26 && age <= 30) {
                minCount = 39;
                maxCount = 84;
            } else if (age >= 31 && age <= 35) {
                minCount = 36;
                maxCount = 80;
            } else if (age >= 36 && age <= 40) {
                minCount = 34;
                maxCount = 76;
            } else if (age >= 41 && age <= 45) {
                minCount = 30;
                maxCount = 72;
            } else if (age >= 46 && age <= 50) {
                minCount = 25;
                maxCount = 68;
            } else if (age >= 51) {
                minCount = 20;
                maxCount = 64;
            }
        } else if (gender.equals(Gender.FEMALE)) {
            if (age >= 17 && age <= 20) {
                minCount = 19;
                maxCount = 42;
            } else if (age >= 21 && age <= 25) {
                minCount = 18;
                maxCount = 48;
            } else if (age >= 26 && age <= 30) {
                minCount = 18;
                maxCount = 50;
            } else if (age >= 31 && age <= 35) {
                minCount = 16;
                maxCount = 46;
            } else if (age >= 36 && age <= 40) {
                minCount = 14;
                maxCount = 43;
            } else if (age >= 41 && age <= 45) {
                minCount = 12;
                maxCount = 41;
            } else if (age >= 46 && age <= 50) {
                minCount = 11;
                maxCount = 40;
            } else if (age >= 51) {
                minCount = 10;
                maxCount = 38;
            }
        }
        // Spreads only 30 points over the count range. For a male aged 17 to 20 (42 to 82) each
        // push-up is worth 0.75 points, and 62 push-ups give 20 * 0.75 + 40 = 55.
        double ratio = 30 / (maxCount - minCount);
        double score = (pushupCount - minCount) * ratio + minScore;
        // Counts at or beyond maxCount are capped at 70, so a push-up based total can reach at
        // most 270 in calculatePFTClass.
        if (score > 70) {
            score = 70;
        } else if (score < 40) {
            score = 0;
        }
        return Math.round(score);
    }

    /**
     * 크런치 점수 계산
     * @param gender Gender
     * @param age int
     * @param crunchCount int
     * @return long
     */
    public static long crunchScore(Gender gender, int age, int crunchCount) {
        double minCount = 0;
        double maxCount = 0;
        final int minScore = 40;

        if (gender.equals(Gender.MALE)) {
            if (age >= 17 && age <= 20) {
                minCount = 70;
                maxCount = 105;
            } else if (age >= 21 && age <= 25) {
                minCount = 70;
                maxCount = 110;
            } else if (age >= 26 && age <= 30) {
                minCount = 70;
                maxCount = 115;
            } else if (age >= 31 && age <= 35) {
                minCount = 70;
                maxCount = 115;
            } else if (age >= 36 && age <= 40) {
                minCount = 70;
                maxCount = 110;
            } else if (age >= 41 && age <= 45) {
                minCount = 65;
                maxCount = 105;
            } else if (age >= 46 && age <= 50) {
                minCount = 50;
                maxCount = 100;
            } else if (age >= 51 ) {
                minCount = 40;
                maxCount = 100;
            }
        } else if (gender.equals(Gender.FEMALE)) {
            if (age >= 17 && age <= 20) {
                minCount = 50;
                maxCount = 100;
            } else if (age >= 21 && age <= 25) {
                minCount = 55;
                maxCount = 105;
            } else if (age >= 26 && age <= 30) {
                minCount = 60;
                maxCount = 110;
            } else if (age >= 31 && age <= 35) {
                minCount = 60;
                maxCount = 105;
            } else if (age >= 36 && age <= 40) {
                minCount = 60;
                maxCount = 100;
            } else if (age >= 41 && age <= 45) {
                minCount = 55;
                maxCount = 100;
            } else if (age >= 46 && age <= 50) {
                minCount = 50;
                maxCount = 100;
            } else if (age >= 51 ) {
                minCount = 40;
                maxCount = 100;
            }
        }
        // For a female aged 17 to 20 the anchors are 50 and 100 crunches, so each crunch is worth
        // 1.2 points and 75 crunches give 25 * 1.2 + 40 = 70.
        double ratio = 60 / (maxCount - minCount);
        double score = (crunchCount - minCount) * ratio + minScore;
        if (score > 100) {
            score = 100;
        } else if (score < 40) {
            score = 0;
        }
        return Math.round(score);
    }

    /**
     * 달리기 점수 계산
     * @param gender Gender
     * @param age int
     * @param runTime long
     * @return long
     */
    public static long runScore(Gender gender, int age, long runTime) {
        // The anchors are in seconds, so runTime must be in seconds too, not minutes, or it will
        // fall far below minTime and score 100.
        double minTime = 0;
        double maxTime = 0;
        final int minScore = 40;

        if (gender.equals(Gender.MALE)) {
            if (age >= 17 && age <= 20) {
                minTime = timeToSec(27, 40);
                maxTime = timeToSec(18, 0);
            } else if (age >= 21 && age <= 25) {
                minTime = timeToSec(27, 40);
                maxTime = timeToSec(18, 0);
            } else if (age >= 26 && age <= 30) {
                minTime = timeToSec(28,0);
                maxTime = timeToSec(18,0);
            } else if (age >= 31 && age <= 35) {
                minTime = timeToSec(28,20);
                maxTime = timeToSec(18,0);
            } else if (age >= 36 && age <= 40) {
                minTime = timeToSec(28,40);
                maxTime = timeToSec(18,0);
            } else if (age >= 41 && age <= 45) {
                minTime = timeToSec(29,20);
                maxTime = timeToSec(18,30);
            } else if (age >= 46 && age <= 50) {
                minTime = timeToSec(30,0);
                maxTime = timeToSec(19,0);
            } else if (age >= 51 ) {
                minTime = timeToSec(33,0);
                maxTime = timeToSec(19, 30);
            }
        } else if (gender.equals(Gender.FEMALE)) {
            if (age >= 17 && age <= 20) {
                minTime = timeToSec(30, 50);
                maxTime = timeToSec(21, 0);
            } else if (age >= 21 && age <= 25) {
                minTime = timeToSec(30, 50);
                maxTime = timeToSec(21, 0);
            } else if (age >= 26 && age <= 30) {
                minTime = timeToSec(31,10);
                maxTime = timeToSec(21,0);
            } else if (age >= 31 && age <= 35) {
                minTime = timeToSec(31,30);
                maxTime = timeToSec(21,0);
            } else if (age >= 36 && age <= 40) {
                minTime = timeToSec(31,50);
                maxTime = timeToSec(21,0);
            } else if (age >= 41 && age <= 45) {
                minTime = timeToSec(32,30);
                maxTime = timeToSec(21,30);
            } else if (age >= 46 && age <= 50) {
                minTime = timeToSec(33,30);
                maxTime = timeToSec(22,0);
            } else if (age >= 51 ) {
                minTime = timeToSec(36,0);
                maxTime = timeToSec(22,30);
            }
        }
        // For a male aged 17 to 20 the anchors are 1660 and 1080 seconds, a gap of 580. A run of
        // 1370 seconds gives 290 * 60 / 580 + 40 = 70.
        double ratio = 60 / (minTime - maxTime);
        double score = (minTime - runTime) * ratio + minScore;
        if (score > 100) {
            score = 100;
        } else if (score < 40) {
            score = 0;
        }
        return Math.round(score);
    }

    /**
     * 성별
     */
    public enum Gender {
        /**
         * Each event scorer branches on exactly these two constants with equals, so a new constant
         * would match no branch and keep the zero anchors.
         */
        MALE, FEMALE
    }

    /**
     * 체력측정 통과 클래스
     */
    public enum FTClass {
        /**
         * Ordered best to worst. FAIL covers both a zeroed event and a total outside the passing
         * bands.
         */
        FIRST, SECOND, THIRD, FAIL
    }

    /**
     * 전투체력측정
     * @param mtcScore MTC 점수
     * @param aclScore ACL 점수
     * @param maufScore MAUF 점수
     * @return 통과 클래스 상태
     */
    public static FTClass calculateCFTClass(long mtcScore, long aclScore, long maufScore) {
        FTClass classRank;
        // A single zeroed event fails the whole test whatever the other two scores are, because 0
        // is how the scorers mark a result below the minimum.
        if (mtcScore == 0 || aclScore == 0 || maufScore == 0) {
            classRank = FTClass.FAIL;
        } else {
            // Each nonzero score from the scorers lies between 40 and 100, so the total lies
            // between 120 and 300. For example, 70 + 70 + 70 = 210.
            long totalScore = mtcScore + aclScore + maufScore;

            // The bands are contiguous: 120 to 199, 200 to 234, and 235 to 300. So 210 is SECOND,
            // and a total of 234 is SECOND while 235 is FIRST.
            if (totalScore >= 235 && totalScore <= 300) {
                classRank = FTClass.FIRST;
            } else if (totalScore >= 200 && totalScore <= 234) {
                classRank = FTClass.SECOND;
            } else if (totalScore >= 120 && totalScore <= 199) {
                classRank = FTClass.THIRD;
            } else {
                // Reached only by totals under 120 or over 300, which the shown scorers cannot
                // produce together.
                classRank = FTClass.FAIL;
            }
        }
        return classRank;
    }

    /**
     * PFT 통과 클래스 계산
     * @param hybridScore 혼합(풀업/푸쉬업) 점수
     * @param crunchScore 크런치 점수
     * @param runRowScore 달리기 점수
     * @return 통과 클래스 상태
     */
    public static FTClass calculatePFTClass(long hybridScore, long crunchScore, long runRowScore) {
        FTClass classRank;
        // Same zero rule as calculateCFTClass. hybridScore can come from either the pull-up or the
        // push-up scorer, whose ranges differ.
        if (hybridScore == 0 || crunchScore == 0 || runRowScore == 0) {
            classRank = FTClass.FAIL;
        } else {
            long totalScore = hybridScore + crunchScore + runRowScore;

            // Same bands as calculateCFTClass. With a push-up score capped at 70, a total of 55 +
            // 70 + 70 = 195 is THIRD.
            if (totalScore >= 235 && totalScore <= 300) {
                classRank = FTClass.FIRST;
            } else if (totalScore >= 200 && totalScore <= 234) {
                classRank = FTClass.SECOND;
            } else if (totalScore >= 120 && totalScore <= 199) {
                classRank = FTClass.THIRD;
            } else {
                classRank = FTClass.FAIL;
            }
        }
        return classRank;
    }

    /**
     * Body fat % by the DoD circumference method, rounded to a whole percent.
     * @param male true for the male formula, false for the female one (which adds the hips)
     * @param height height in inches
     * @param neck neck in inches
     * @param waist waist (male: abdomen) in inches
     * @param hips hips in inches, ignored for men
     * @return body fat in whole percent
     */
    public static int bodyFat(boolean male, double height, double neck, double waist, double hips) {
        double fat;
        if (male) {
            // All lengths must share one unit, since height enters through its own log and waist
            // minus neck through another. For height 70, neck 15 and waist 34, 86.010 * log10(19)
            // - 70.041 * log10(70) + 36.76 ≈ 17.5.
            fat = 86.010 * Math.log10(waist - neck) - 70.041 * Math.log10(height) + 36.76;
        } else {
            // The hips are added to the waist before the neck is subtracted, so hips only affect
            // the result here, not in the male branch.
            fat = 163.205 * Math.log10(waist + hips - neck) - 97.684 * Math.log10(height) - 78.387;
        }
        // Math.round gives a long that is narrowed to int, so 17.5 becomes 18.
        return (int) Math.round(fat);
    }

    /**
     * Maximum body fat % allowed for an age and gender: ages 17-26, 27-39, 40-45, 46+ give
     * 18/19/20/21 for men and 26/27/28/29 for women.
     * @param male gender
     * @param age age in years
     * @return maximum body fat in whole percent
     */
    public static int maxBodyFat(boolean male, int age) {
        int max;
        // The bounds are checked in rising order, so each later branch only needs its upper limit.
        // Any age of 26 or under, including ages below 17, gets the first value.
        if (age <= 26) {
            max = 18;
        } else if (age <= 39) {
            max = 19;
        } else if (age <= 45) {
            max = 20;
        } else {
            max = 21;
        }
        // Women's limits are the men's plus 8, so a woman aged 30 gets 19 + 8 = 27.
        return male ? max : max + 8;
    }
}
