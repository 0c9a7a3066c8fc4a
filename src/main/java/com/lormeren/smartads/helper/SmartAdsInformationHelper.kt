package com.lormeren.smartads.helper

import android.content.Context
import android.content.pm.PackageManager
import java.util.Locale

/**
 * Device and app facts sent with the remote config request.
 */
object SmartAdsInformationHelper {

    /**
     * Country code of the default locale, e.g. "BR"; may be "".
     */
    fun getCountry(): String = Locale.getDefault().country

    /**
     * The app's versionName, or "" when it has none.
     */
    fun getAppVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
