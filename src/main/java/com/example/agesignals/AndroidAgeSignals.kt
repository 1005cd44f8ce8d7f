/*
 * Connects a caller to the Play age-signals API and reports each outcome to an AgeSignalsCallback
 * as an AgeSignalsResultData. Every result is posted onto the main looper. playAgeSignals chains
 * two tasks: first an access request tied to the activity, then, only when access comes back
 * SHARED, the age check. toResultData folds the age check's result into a single userStatus.
 * testAgeRange runs the same conversion through a fake manager, first turning the chosen
 * userStatus into source and change fields with statusToAgeRangeFields. Exceptions from either
 * task pass through logFailure, which turns them into an integer error code.
 */
package com.example.agesignals

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.play.agesignals.AgeSignalsAccessRequest
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeRangeSource
import com.google.android.play.agesignals.model.AgeSignalsErrorCode
import com.google.android.play.agesignals.model.AgeSignalsStatus
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import com.google.android.play.agesignals.model.SignificantChangeStatus
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager

class AndroidAgeSignals {
    /**
     * Logs the stage's failure with the device SDK level and returns the code to report. For an
     * AgeSignalsException this is its own errorCode, and errorCodeName supplies the readable
     * label.
     */
    private fun logFailure(stage: String, e: Exception): Int {
        if (e is AgeSignalsException) {
            Log.e(
                TAG,
                "$stage failed: ${errorCodeName(e.errorCode)} (${e.errorCode}) on SDK ${Build.VERSION.SDK_INT}",
                e,
            )
            return e.errorCode
        }
        Log.e(TAG, "$stage failed on SDK ${Build.VERSION.SDK_INT}", e)
        // Non-SDK failures are reported as the internal error code
        return AgeSignalsErrorCode.INTERNAL_ERROR
    }

    /**
     * Returns the device API level, the same value logFailure writes into its messages.
     */
    fun getDeviceSdkVersion(): Int {
        return Build.VERSION.SDK_INT
    }
    
    /**
     * Each completed path posts exactly one result. An access failure carries only errorCode. A
     * check failure carries errorCode and accessStatus. A non-SHARED access carries only
     * accessStatus.
     */
    fun playAgeSignals(activity: Activity, callback: AgeSignalsCallback) {
        val ageSignalsManager = AgeSignalsManagerFactory.create(activity)


        // Bound to the main looper so callbacks run on the main thread, whichever thread the task
        // listeners run on.
        val handler = Handler(Looper.getMainLooper())
        val ageSignalsAccessRequest =
            AgeSignalsAccessRequest.builder().setActivity(activity).build()
        // The age check is issued only from this task's success listener, so it never starts
        // before access has been answered.
        val result = ageSignalsManager.requestAgeSignalsAccess(ageSignalsAccessRequest)
        result.addOnFailureListener { e ->
            val errorCode = logFailure("requestAgeSignalsAccess", e)
            handler.post { callback.onResult(AgeSignalsResultData(false, errorCode = errorCode)) }
        }
        result.addOnSuccessListener { ageSignalsAccessResult ->
            val ageSignalsStatus = ageSignalsAccessResult.ageSignalsStatus()
            // Any status other than SHARED ends the flow here with success false and no error
            // code.
            if (ageSignalsStatus == AgeSignalsStatus.SHARED) {
                val ageSignalsRequest = AgeSignalsRequest.builder().build()
                val checkForSignalsRequest = ageSignalsManager.checkAgeSignals(ageSignalsRequest)
                checkForSignalsRequest.addOnFailureListener { e ->
                    val errorCode = logFailure("checkAgeSignals", e)
                    handler.post {
                        callback.onResult(
                            AgeSignalsResultData(
                                false,
                                errorCode = errorCode,
                                accessStatus = ageSignalsStatus,
                            ),
                        )
                    }
                }
                // toResultData sets success to true, and copy adds the access status so the caller
                // sees the outcome of both stages.
                checkForSignalsRequest.addOnSuccessListener { ageSignalsResult ->
                    val resultData = toResultData(ageSignalsResult).copy(
                        accessStatus = ageSignalsStatus,
                    )
                    handler.post { callback.onResult(resultData) }
                    // This check runs as soon as post returns, so it may execute before the
                    // callback has been delivered on the main thread.
                    if (resultData.userStatus != AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED) {
                        // Do something else if the user is SUPERVISED, VERIFIED, etc.
                        Log.d(
                            TAG,
                            "Do something else if the user is SUPERVISED, VERIFIED, etc."
                        )
                    }
                }
            } else {
                Log.w(
                    TAG,
                    "requestAgeSignalsAccess returned ageSignalsStatus=$ageSignalsStatus, not SHARED",
                )
                handler.post {
                    callback.onResult(
                        AgeSignalsResultData(
                            false,
                            accessStatus = ageSignalsStatus ?: 0,
                        ),
                    )
                }
            }
        }
    }
    
    /**
     * Folds the source tier and the significant-change status into one status. TIER_B with PENDING
     * gives SUPERVISED_APPROVAL_PENDING, and TIER_B with APPROVED or null gives SUPERVISED. The
     * change status is ignored for every other tier. A null or unlisted source gives UNKNOWN.
     */
    private fun deriveUserStatus(ageRangeSource: Int?, significantChangeStatus: Int?): Int {
        return when (ageRangeSource) {
            AgeRangeSource.TIER_B -> when (significantChangeStatus) {
                SignificantChangeStatus.DECLINED -> AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED
                SignificantChangeStatus.PENDING -> AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING
                else -> AgeSignalsVerificationStatus.SUPERVISED
            }
            AgeRangeSource.TIER_C,
            AgeRangeSource.TIER_D -> AgeSignalsVerificationStatus.VERIFIED
            AgeRangeSource.TIER_A -> AgeSignalsVerificationStatus.DECLARED
            else -> AgeSignalsVerificationStatus.UNKNOWN
        }
    }
    
    /**
     * Inverse of deriveUserStatus, used to build fake results. Each listed status maps to fields
     * that deriveUserStatus turns back into the same status; for example, VERIFIED gives TIER_C
     * and null, which reads back as VERIFIED. Any other status gives two nulls, which read back as
     * UNKNOWN.
     */
    private fun statusToAgeRangeFields(userStatus: Int?): Pair<Int?, Int?> {
        return when (userStatus) {
            AgeSignalsVerificationStatus.VERIFIED -> Pair(AgeRangeSource.TIER_C, null)
            AgeSignalsVerificationStatus.SUPERVISED -> Pair(AgeRangeSource.TIER_B, SignificantChangeStatus.APPROVED)
            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING -> Pair(AgeRangeSource.TIER_B, SignificantChangeStatus.PENDING)
            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED -> Pair(AgeRangeSource.TIER_B, SignificantChangeStatus.DECLINED)
            AgeSignalsVerificationStatus.DECLARED -> Pair(AgeRangeSource.TIER_A, null)
            else -> Pair(null, null)
        }
    }
    
    /**
     * The age bounds and install ID pass through unchanged; only userStatus is derived.
     */
    private fun toResultData(result: AgeSignalsResult) = AgeSignalsResultData(
        success = true,
        userStatus = deriveUserStatus(result.ageRangeSource(), result.significantChangeStatus()),
        ageLower = result.ageLower(),
        ageUpper = result.ageUpper(),
        installID = result.installId()
    )
    
    /**
     * Primes a fake manager with a result built from the given fields and runs the usual
     * check-and-convert path, so callers can see the resulting userStatus without the Play
     * service. There is no access step here, so accessStatus stays null.
     */
    fun testAgeRange(context: Context, ageLower: Int?, ageUpper: Int?, userStatus: Int?, callback: AgeSignalsCallback ) {
        val (ageRangeSource, significantChangeStatus) = statusToAgeRangeFields(userStatus)
        val result = AgeSignalsResult.builder()
            .setAgeRangeSource(ageRangeSource)
            .setSignificantChangeStatus(significantChangeStatus)
            .setAgeLower(ageLower)
            .setAgeUpper(ageUpper)
            .setInstallId("fake_install_id")
            .build()
        
        val ageSignalsManager = FakeAgeSignalsManager()
        // Called before checkAgeSignals so that the call returns this primed result.
        ageSignalsManager.setNextAgeSignalsResult(result)
        
        // Uses the context's main looper, so callbacks land on the main thread as in
        // playAgeSignals.
        val handler = Handler(context.mainLooper)
        val checkForSignalsRequest =
            ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build())
        checkForSignalsRequest.addOnSuccessListener { ageSignalsResult ->
            val resultData = toResultData(ageSignalsResult)
            handler.post { callback.onResult(resultData) }
            Log.d("TestAgeRange", "Lower Age: ${resultData.ageLower}, Upper Age: ${resultData.ageUpper}, User Status: ${resultData.userStatus}, Install ID: ${resultData.installID}")
        }.addOnFailureListener {
            // This failure result carries no error code, unlike playAgeSignals, which passes every
            // exception through logFailure.
            handler.post { callback.onResult(AgeSignalsResultData(false)) }
            Log.d("TestAgeRange", "Failure")
        }
    }

    /**
     * Used only for log text; codes without a listed constant print as UNKNOWN_ERROR.
     */
    private fun errorCodeName(errorCode: Int): String {
        return when (errorCode) {
            AgeSignalsErrorCode.NO_ERROR -> "NO_ERROR"
            AgeSignalsErrorCode.API_NOT_AVAILABLE -> "API_NOT_AVAILABLE"
            AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND -> "PLAY_STORE_NOT_FOUND"
            AgeSignalsErrorCode.NETWORK_ERROR -> "NETWORK_ERROR"
            AgeSignalsErrorCode.PLAY_SERVICES_NOT_FOUND -> "PLAY_SERVICES_NOT_FOUND"
            AgeSignalsErrorCode.CANNOT_BIND_TO_SERVICE -> "CANNOT_BIND_TO_SERVICE"
            AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED -> "PLAY_STORE_VERSION_OUTDATED"
            AgeSignalsErrorCode.PLAY_SERVICES_VERSION_OUTDATED -> "PLAY_SERVICES_VERSION_OUTDATED"
            AgeSignalsErrorCode.CLIENT_TRANSIENT_ERROR -> "CLIENT_TRANSIENT_ERROR"
            AgeSignalsErrorCode.APP_NOT_OWNED -> "APP_NOT_OWNED"
            AgeSignalsErrorCode.SDK_VERSION_OUTDATED -> "SDK_VERSION_OUTDATED"
            AgeSignalsErrorCode.INTERNAL_ERROR -> "INTERNAL_ERROR"
            else -> "UNKNOWN_ERROR"
        }
    }

    companion object {
        /**
         * Tag for this class's log messages, except testAgeRange, which logs under its own tag.
         */
        private const val TAG = "PlayAgeSignals"
    }
}
