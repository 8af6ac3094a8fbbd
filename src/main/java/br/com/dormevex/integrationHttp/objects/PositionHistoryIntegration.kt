/*
 * Holds one position sample with its time, speed, heading and status fields; every property is
 * nullable, and only longitude can be reassigned after construction.
 */
package br.com.dormevex.integrationHttp.objects

import java.util.Date

data class PositionHistoryIntegration(
    val code: Long?,
    val latitude: Int?,
    var longitude: Int?,
    val positionTime: Date?,
    val speed: Int?,
    val heading: Float?,
    val aging: Int?,
    val reason: Int?,
    val numMsgStatus: Int?,
    val lastStatusTime: Date?,
    val transmittedChannel: Int?
)
