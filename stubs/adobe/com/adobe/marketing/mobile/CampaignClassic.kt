// Stand-in for Adobe's Campaign Classic extension (not served here): records what it is told.
package com.adobe.marketing.mobile

import android.util.Log

object CampaignClassic {
    fun registerExtension() {
        Log.i(TAG, "CampaignClassic: registered")
    }

    fun trackNotificationReceive(trackInfo: Map<String, String>) {
        Log.i(TAG, "CampaignClassic: receive _mId=${trackInfo["_mId"]} _dId=${trackInfo["_dId"]}")
    }

    fun trackNotificationClick(trackInfo: Map<String, String>) {
        Log.i(TAG, "CampaignClassic: click _mId=${trackInfo["_mId"]} _dId=${trackInfo["_dId"]}")
    }
}
