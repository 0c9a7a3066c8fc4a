/*
 * Stand-in for the Unity Ads SDK's MediationMetaData (the mediator's impression counts). Like
 * MetaData, accepted with nothing to change.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData extends MetaData {

    public MediationMetaData(Context context) {
        super(context);
    }

    public void setOrdinal(int ordinal) {
    }

    public void setMissedImpressionOrdinal(int missedImpressionOrdinal) {
    }
}
