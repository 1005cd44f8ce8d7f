/*
 * Holds one age-signals outcome: success flag, user status, age bounds, install ID, error and
 * access codes.
 */
package com.example.agesignals

data class AgeSignalsResultData(
    val success: Boolean,
    val userStatus: Int? = null,
    val ageLower: Int? = null,
    val ageUpper: Int? = null,
    var installID: String? = null,
    val errorCode: Int? = null,
    val accessStatus: Int? = null
)
