package br.com.dormevex.integrationHttp.objects

import java.util.Date

/**
 * A message as the local apps send and read it (JSON). The body is text; a message sent with a
 * file carries the file's path in outOfBandFilename.
 */
data class IntegrationMessage(
    var code: Long? = null,
    var isForward: Boolean? = null,
    var subject: String? = null,
    var body: String? = null,
    var sourceAddr: String? = null,
    var destAddr: String? = null,
    var createdTime: Date? = null,
    var sendReceivedTime: Date? = null,
    var codeMsgStatus: Long? = null,
    var lastStatusTime: Date? = null,
    var subtype: Int? = null,
    var codeMsgPriority: Long? = null,
    var codeForm: Long? = null,
    var gmn: Long? = null,
    var replyGmn: Long? = null,
    var posLatitude: Int? = null,
    var posLongitude: Int? = null,
    var posTime: Date? = null,
    var posSpeed: Int? = null,
    var posHeading: Float? = null,
    var transmissionChannel: Int? = null,
    var transmittedChannel: Int? = null,
    var transmissionType: Int? = null,
    var outOfBandFilename: String? = null
)
