/*
 * Holds one last-position record whose fields are all nullable; longitude alone is a var and can
 * be reassigned.
 */
package br.com.dormevex.integrationHttp.objects

import java.util.Date

data class LastPositionIntegration(
    val code: Long?,
    val latitude: Int?,
    var longitude: Int?,
    val altitude: Float?,
    val positionTime: Date?,
    val speed: Int?,
    val heading: Float?,
    val aging: Int?,
    val accuracy: Int?,
    val lastUpdTime: Date?,

    val sourceType: Int?,
)
