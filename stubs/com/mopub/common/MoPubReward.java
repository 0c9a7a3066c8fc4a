// Stand-in for MoPub's com.mopub.common.MoPubReward (a rewarded video's reward).
package com.mopub.common;

/**
 * Keeps no success flag, unlike MoPub's MoPubReward, which records whether a reward succeeded.
 */
public class MoPubReward {

    public static final int NO_REWARD_AMOUNT = 0;

    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
