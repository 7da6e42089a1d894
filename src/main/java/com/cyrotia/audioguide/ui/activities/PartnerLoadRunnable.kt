/*
 * Repeatedly checks the backend's download history until the logged-in partner appears in it, then
 * opens the start page for a pending partner and closes the intro screen. run first confirms that
 * the activity is not stopped and that its handler thread is the one last recorded in AppData. It
 * then calls loadDownloadHistory. On success it looks up the partner's stored record, splits it on
 * "@@" and passes field 5 on as the destination id. On failure it re-posts itself every ten
 * seconds through the activity's delayHandler. Every path that does not re-post quits the handler
 * thread.
 */
package com.cyrotia.audioguide.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.HandlerThread
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo
import com.cyrotia.mtg.model.misc.QRCodeData
import com.cyrotia.utils.hotels.HttpRequestHelper
import crashlog.FileLogger
import app.prefs.PreferenceStore
import strings.StringMatcher
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

class PartnerLoadRunnable(
    val activity: AnimatedIntro2Activity,
    val privacyPolicyKotlinActivityHandlerThread: HandlerThread,
    val partnerForLoading: String,
) : Runnable {

    /**
     * Counts failed history checks. The count lives on this instance, so it accumulates only while
     * this same runnable is re-posted.
     */
    var checkRecieveCount = 0

    override fun run() {
        if (!activity.stopped) {
            val currentHandlerThreadName: String = privacyPolicyKotlinActivityHandlerThread.name
            val lastThreadName: String = AppData.getInstance().lastThreadName_3
            // If the activity has since recorded a different thread name, this run is stale. It
            // falls through to quitting its thread without loading anything.
            val checkSameThreadName = StringMatcher.matches(currentHandlerThreadName, lastThreadName)
            if (checkSameThreadName) {
                val checkIsLoadDownloadHistory: Boolean = loadDownloadHistory()
                if (checkIsLoadDownloadHistory) {
                    try {
                        val partnersData = PreferenceStore.instance.getStringMap("partnersData")
                        var extractedDestinationId: String? = null
                        val partnerData = partnersData.get(partnerForLoading) as String?
                        if (partnerData != null) {
                            val pattern = Pattern.compile("@@")
                            val partnerDataLayout = partnerData
                            val partnerDataLayoutMatcher: Matcher = pattern.matcher(partnerDataLayout)
                            val stringsList: List<String>
                            // Splits on "@@" by hand and then drops trailing empty parts. For
                            // "a@@b@@@@", the split first yields [a, b, "", ""], and the backward
                            // scan stops at "b" and keeps [a, b]. A string made only of separators
                            // leaves an empty list.
                            if (!partnerDataLayoutMatcher.find()) {
                                stringsList = listOf(partnerDataLayout.toString())
                            } else {
                                var matchedIndex = 0
                                val stringList = ArrayList<String>(10)
                                do {
                                    stringList.add(partnerDataLayout.subSequence(matchedIndex, partnerDataLayoutMatcher.start()).toString())
                                    matchedIndex = partnerDataLayoutMatcher.end()
                                } while (partnerDataLayoutMatcher.find())
                                stringList.add(partnerDataLayout.subSequence(matchedIndex, partnerDataLayout.length).toString())
                                stringsList = stringList
                            }
                            // Trailing empty parts are dropped
                            var collection: List<String> = emptyList()
                            if (stringsList.isNotEmpty()) {
                                val iterator = stringsList.listIterator(stringsList.size)
                                while (iterator.hasPrevious()) {
                                    if (iterator.previous().isNotEmpty()) {
                                        // After previous(), nextIndex() is the index of the
                                        // element just returned, so adding 1 keeps that element
                                        // and everything before it.
                                        collection = stringsList.take(iterator.nextIndex() + 1)
                                        break
                                    }
                                }
                            }
                            val destinationArray = collection.toTypedArray()
                            // The sixth part is used as the destination id. A record with fewer
                            // than six parts throws here and is only logged, and the finally block
                            // still quits the thread.
                            extractedDestinationId = destinationArray[5]
                        }
                        if (extractedDestinationId != null) {
                            val inte = Intent(activity.activity, HotelInfoStartPageLoadPartnerActivity::class.java)
                            val bundle = Bundle()
                            bundle.putInt("heightOfWelcomeLL", 0)
                            bundle.putString("destinationIdFromWebLink", extractedDestinationId)
                            bundle.putString("partnerIdFromWebLink", partnerForLoading)
                            inte.putExtras(bundle)
                            activity.startActivity(inte)
                            // The pending partner markers are cleared only after the start page
                            // has been launched. A missing record or id leaves them in place.
                            PreferenceStore.instance.putString("loadNewPartnerAfterRegister", null)
                            PreferenceStore.instance.putString("checkLoggedPartner", null)
                            activity.finish()
                        }
                    } catch (e: Exception) {
                        FileLogger.logErrorWithThrowable(activity.TAG, "Exception!!!", e)
                    } finally {
                        privacyPolicyKotlinActivityHandlerThread.quit()
                    }
                    return
                } else {
                    checkRecieveCount++
                    val shouldDelay = checkRecieveCount < 20
                    if (shouldDelay) {
                        activity.delayHandler!!.postDelayed(this, 10000)
                    } else {
                        privacyPolicyKotlinActivityHandlerThread.quit()
                    }
                    return
                }
            }
        }

        privacyPolicyKotlinActivityHandlerThread.quit()

    }

    private fun loadDownloadHistory(): Boolean {
        // Locks on the activity, so history checks from runnables that share the same activity
        // never run at the same time.
        synchronized(this@PartnerLoadRunnable.activity) {
            try {
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken())
                val requestData = HashMap<String, String>()
                // A null current language throws here. Like any other failure in this block, it is
                // logged and the check reports false.
                val selectedLanguage: String = PreferenceStore.instance.getCurrentLanguage()!!
                requestData.put("language", selectedLanguage)
                val partnerId = PreferenceStore.instance.getBackofficeLoginPartnerId()
                val responseHolder = HttpRequestHelper.sendHttpRequest(
                    "https://tours-backend.example/rest/auth/getDownloadHistory", requestData, QRCodeData::class.java
                )
                if (responseHolder != null && responseHolder.getResponse() != null) {
                    val qrCodeData = responseHolder.getResponse() as QRCodeData?
                    val clause1 = qrCodeData!!.downloadPartnerHistory != null
                    if (clause1) {
                        val downloadPartnerHistory = qrCodeData.downloadPartnerHistory
                        val clause2 = downloadPartnerHistory != null && !downloadPartnerHistory.isEmpty()
                        if (clause2) {

                            fun fFxFunction(partner: DownloadPartnerInfo?): Boolean {
                                // Matches the first history entry whose hotelId equals the
                                // backoffice login partner id. A null partner id never matches, so
                                // in that case the check keeps failing.
                                val clause = partnerId != null && partnerId == partner?.hotelId
                                return clause
                            }

                            val selectedPartnerItem = downloadPartnerHistory.firstOrNull(
                                fun(partner: DownloadPartnerInfo?): Boolean {
                                    return fFxFunction(partner)
                                }
                            )
                            if (selectedPartnerItem != null) {
                                // Success has side effects: the matching entry is marked
                                // push-allowed, and AGActionBarActivity.createEmptyMap is called
                                // before returning true.
                                selectedPartnerItem.setPushAllowed(true)

                                val qrResponseDataHolder = QRResponseDataHolder()
                                qrResponseDataHolder.setDownloadPartnerHistory(downloadPartnerHistory)

                                AGActionBarActivity.createEmptyMap()
                                return true
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                FileLogger.logErrorWithThrowable(this@PartnerLoadRunnable.activity.TAG, "Exception!!!", e)
            }
            return false
        }
    }

}
