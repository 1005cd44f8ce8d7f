package com.example.agesignals

/**
 * Handed in by the Unity game; every outcome of AndroidAgeSignals reaches it on the main thread.
 */
interface AgeSignalsCallback {
    fun onResult(result: AgeSignalsResultData)
}
