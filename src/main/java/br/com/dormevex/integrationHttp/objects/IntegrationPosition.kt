package br.com.dormevex.integrationHttp.objects

import java.util.Date
import unnamed.DateClock

/**
 * Initializers bypass the setters, so positionTime and lastUpdTime stay null until first assigned;
 * only later assignments substitute the default date.
 */
class IntegrationPosition {
    // A null time is replaced by the default date
    var positionTime: Date? = null
        set(value) {
            field = value ?: DateClock.defaultDate()
        }
    var latitude: Long = 0
    var longitude: Long = 0
    var speed = 0
    var accuracy = 0
    var heading = 0f
    var altitude = 0f
    var aging: Long = 0
    // A null time is replaced by the default date
    var lastUpdTime: Date? = null
        set(value) {
            field = value ?: DateClock.defaultDate()
        }
    var sourceType = 0
}
