package com.lormeren.smartads.configrepository

import com.lormeren.smartads.configrepository.jsonModel.ConfigData

/**
 * Represents an interface to any data source which
 * will implement this interface
 */
internal interface ConfigDataSource {

    /**
     * This operation will execute the data source routine
     * to discover the configuration used by the application
     */
    fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit)

}
