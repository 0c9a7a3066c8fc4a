// Stand-in for the MoPub SDK's personal-information (consent) manager, returned by
// MoPub.getPersonalInformationManager() (no network).
package com.mopub.common;

public class PersonalInfoManager {

    // Personal data may be collected until consent is revoked.
    private boolean canCollectPersonalInformation = true;

    PersonalInfoManager() {
    }

    public void grantConsent() {
        canCollectPersonalInformation = true;
    }

    public void revokeConsent() {
        canCollectPersonalInformation = false;
    }

    public boolean canCollectPersonalInformation() {
        return canCollectPersonalInformation;
    }
}
