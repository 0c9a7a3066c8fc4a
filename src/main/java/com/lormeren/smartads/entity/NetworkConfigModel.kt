/*
 * One network's ad tag. The raw value is stored as given and URL-decoded as UTF-8 on every
 * getValue call, with an optional rewarded type appended in toString.
 */
package com.lormeren.smartads.entity

import java.net.URLDecoder

class NetworkConfigModel(network: NetworkModel,
                         private var value: String,
                         rewardedType: RewardedTypeModel? = null) {
    var network: NetworkModel = network

    var rewardedType: RewardedTypeModel? = rewardedType

    fun getValue(): String = URLDecoder.decode(value, "UTF-8")

    /**
     * Stores the text undecoded, so setting "a%2Fb" reads back from getValue as "a/b".
     */
    fun setValue(value: String) {
        this.value = value
    }

    override fun toString(): String {
        return "${network} -> ${getValue()} ${rewardedType.typeOrEmpty()}"
    }

    private fun RewardedTypeModel?.typeOrEmpty(): String {
        // A null type gives an empty suffix, otherwise the type's name in parentheses.
        return this?.let { "(${it.name})" } ?: ""
    }
}
