/*
 * Keeps one process-wide slot per named status and tells registered listeners when a slot changes.
 * Callers register through addPropertyChangeListener, then call attachProperty. It reads the old
 * value with getValue, stores the new one with setValue and fires a PropertyChangeEvent carrying
 * both. Names map to fields through two matching when tables, so adding a status means adding a
 * field and editing both tables. Assigning a field directly changes the value without any event.
 */
package br.com.dormevex.integrationHttp.objects

import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport

object ObservableUtil {

    /**
     * Every event names this object as its source.
     */
    private val propertyChangeSupport = PropertyChangeSupport(this)

    /**
     * Each slot is typed Any?, so it takes a value of any type; the generic T on attachProperty
     * and setValue does not constrain what is stored.
     */
    var systemResourceReqStatus: Any? = null
    var fileOperationStatus: Any? = null
    var baptismStatus: Any? = null
    var networkConnectionStatus: Any? = null
    var networkConnectionType: Any? = null
    var messageCode: Any? = null
    var messageStatus: Any? = null
    var messageCount: Any? = null
    var mctM2Param: Any? = null
    var mctM0Param: Any? = null
    var systemResourceReqType: Any? = null
    var ignitionStatus: Any? = null
    var satelliteSignalChanged: Any? = null
    var formReceived: Any? = null
    var readyToUpdateSoftware: Any? = null
    var signOnStatus: Any? = null
    var dateTimeChanged: Any? = null
    var updateServerParameter: Any? = null
    var formDeleted: Any? = null
    var communicationModeChanged: Any? = null

    // Functions
    fun addPropertyChangeListener(listener: PropertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(listener)
    }

    fun <T> attachProperty(propertyName: String, value: T) {

        // This is read before setValue so the event carries the previous value; if the steps were
        // reversed, old would equal new and a non-null change would fire nothing.
        val oldValue = getValue(propertyName)
        setValue(propertyName, value)
        // No event fires when old and new are equal and non-null: setting IGNITION_STATUS to 1
        // twice notifies only once. An unknown name still fires, with old null.
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, value)
    }

    fun getValue(propertyName: String): Any? {

        // Matching is exact and case-sensitive; any other name yields null.
        return when (propertyName) {
            "SYSTEM_RESOURCE_REQ_STATUS" -> systemResourceReqStatus
            "FILE_OPERATION_STATUS" -> fileOperationStatus
            "BAPTISM_STATUS" -> baptismStatus
            "NETWORK_CONNECTION_STATUS" -> networkConnectionStatus
            "NETWORK_CONNECTION_TYPE" -> networkConnectionType
            "MESSAGE_CODE" -> messageCode
            "MESSAGE_STATUS" -> messageStatus
            "MESSAGE_COUNT" -> messageCount
            "MCT_M2_PARAM" -> mctM2Param
            "MCT_M0_PARAM" -> mctM0Param
            "SYSTEM_RESOURCE_REQ_TYPE" -> systemResourceReqType
            "IGNITION_STATUS" -> ignitionStatus
            "SATELLITE_SIGNAL_CHANGED" -> satelliteSignalChanged
            "FORM_RECEIVED" -> formReceived
            "READY_TO_UPDATE_SOFTWARE" -> readyToUpdateSoftware
            "SIGN_ON_STATUS" -> signOnStatus
            "UPDATE_SERVER_PARAMETER" -> updateServerParameter
            "FORM_DELETED" -> formDeleted
            "DATE_TIME_CHANGED" -> dateTimeChanged
            "COMMUNICATION_MODE_CHANGED" -> communicationModeChanged
            else -> null
        }
    }

    fun removePropertyChangeListener(listener: PropertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(listener)
    }

    fun <T> setValue(propertyName: String, value: T) {

        // The names are the same as in getValue; an unknown name is dropped silently, so getValue
        // keeps returning null for it.
        when (propertyName) {
            "SYSTEM_RESOURCE_REQ_STATUS" -> systemResourceReqStatus = value
            "FILE_OPERATION_STATUS" -> fileOperationStatus = value
            "BAPTISM_STATUS" -> baptismStatus = value
            "NETWORK_CONNECTION_STATUS" -> networkConnectionStatus = value
            "NETWORK_CONNECTION_TYPE" -> networkConnectionType = value
            "MESSAGE_CODE" -> messageCode = value
            "MESSAGE_STATUS" -> messageStatus = value
            "MESSAGE_COUNT" -> messageCount = value
            "MCT_M2_PARAM" -> mctM2Param = value
            "MCT_M0_PARAM" -> mctM0Param = value
            "SYSTEM_RESOURCE_REQ_TYPE" -> systemResourceReqType = value
            "IGNITION_STATUS" -> ignitionStatus = value
            "SATELLITE_SIGNAL_CHANGED" -> satelliteSignalChanged = value
            "FORM_RECEIVED" -> formReceived = value
            "READY_TO_UPDATE_SOFTWARE" -> readyToUpdateSoftware = value
            "SIGN_ON_STATUS" -> signOnStatus = value
            "UPDATE_SERVER_PARAMETER" -> updateServerParameter = value
            "FORM_DELETED" -> formDeleted = value
            "DATE_TIME_CHANGED" -> dateTimeChanged = value
            "COMMUNICATION_MODE_CHANGED" -> communicationModeChanged = value
            else -> {}
        }
    }
}
