/*
 * Wraps a StandardNetworkAd, delegating every interface member to it, and adds a mutable
 * exhibition state that starts at NOT_STARTED.
 */
package com.lormeren.smartads.adtype.standard.presenter

import com.lormeren.smartads.networkAd.StandardNetworkAd

class OnExhibitionStandard(val networkAd: StandardNetworkAd) : StandardNetworkAd by networkAd {

    enum class ExhibitionState {
        NOT_STARTED,
        SHOWING,
        SHOWING_EXPIRED
    }

    var state: ExhibitionState = ExhibitionState.NOT_STARTED
}
