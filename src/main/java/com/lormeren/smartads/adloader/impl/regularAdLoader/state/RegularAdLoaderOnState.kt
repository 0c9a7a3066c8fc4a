/*
 * Idle starting state. fetchAd switches to loadingState before loading, so the result callbacks
 * reach that state.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderOnState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "ON"

    override fun fetchAd() {
        regularLoader.currentState = regularLoader.loadingState
        // first() throws if networkAds is empty.
        loadAd(regularLoader.searchForCachedAd, regularLoader.networkAds.first())
    }
}
