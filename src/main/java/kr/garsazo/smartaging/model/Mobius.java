/*
 * Collects one container reading as plain mutable fields. The short-named header fields can only
 * be set, and they are read back only through toString. The band values are strings that stay null
 * until their setter runs. get() makes a fresh instance on each call rather than sharing one.
 */
package kr.garsazo.smartaging.model;

/**
 * The latest content instance read from a Mobius (oneM2M) container, and the band values in it.
 */
public class Mobius {
    private String pi;
    /**
     * ty, st and cs are ints, so an unset one prints as 0 rather than null.
     */
    private int ty;
    private String ct;
    private String ri;
    private String rn;
    private String lt;
    private String et;
    private int st;
    private int cs;
    private String cr;

    /**
     * Band values are kept exactly as received, so callers format them; "12345" stays "12345" here
     * even though the screen shows it with a grouping comma.
     */
    private String steps;
    private String restingHeartRate;
    private String goalSteps;
    private String moveStepsRemaining;
    private String intakeCaloriesRemaining;
    private String sleepSecondsRemaining;

    /** A new, empty reading for each fetch, so a fetch that fails shows nothing received. */
    public static Mobius get() {
        return new Mobius();
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setTy(int ty) {
        this.ty = ty;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setRi(String ri) {
        this.ri = ri;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getRestingHeartRate() {
        return restingHeartRate;
    }

    public void setRestingHeartRate(String restingHeartRate) {
        this.restingHeartRate = restingHeartRate;
    }

    public String getGoalSteps() {
        return goalSteps;
    }

    public void setGoalSteps(String goalSteps) {
        this.goalSteps = goalSteps;
    }

    public String getMoveStepsRemaining() {
        return moveStepsRemaining;
    }

    public void setMoveStepsRemaining(String moveStepsRemaining) {
        this.moveStepsRemaining = moveStepsRemaining;
    }

    /**
     * Like sleepSecondsRemaining below, this value has a setter only and is read back only through
     * toString.
     */
    public void setIntakeCaloriesRemaining(String intakeCaloriesRemaining) {
        this.intakeCaloriesRemaining = intakeCaloriesRemaining;
    }

    public void setSleepSecondsRemaining(String sleepSecondsRemaining) {
        this.sleepSecondsRemaining = sleepSecondsRemaining;
    }

    @Override
    public String toString() {
        // Prints every field, with null strings as "null", so a log line shows which values a
        // fetch filled in.
        return "Mobius{pi=" + pi + ", ty=" + ty + ", ct=" + ct + ", ri=" + ri + ", rn=" + rn
                + ", lt=" + lt + ", et=" + et + ", st=" + st + ", cs=" + cs + ", cr=" + cr
                + ", steps=" + steps + ", restingHeartRate=" + restingHeartRate
                + ", goalSteps=" + goalSteps + ", moveStepsRemaining=" + moveStepsRemaining
                + ", intakeCaloriesRemaining=" + intakeCaloriesRemaining
                + ", sleepSecondsRemaining=" + sleepSecondsRemaining + "}";
    }
}
