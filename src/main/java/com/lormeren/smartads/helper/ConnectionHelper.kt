package com.lormeren.smartads.helper

import com.lormeren.connectreachability.ConnectReachability

object ConnectionHelper {

    /**
     * logValue is what the events report as connection_status.
     */
    enum class ConnectionStatus(val logValue: String) {
        ONLINE("online"),
        OFFLINE("offline"),
        // ConnectReachability has not been created (AdTypeManager.init creates it).
        UNKNOWN("unknown")
    }

    fun getConnectionStatus(): ConnectionStatus {
        val reachability = ConnectReachability.getInstance() ?: return ConnectionStatus.UNKNOWN
        return if (reachability.isConnected()) ConnectionStatus.ONLINE else ConnectionStatus.OFFLINE
    }
}
