/*
 * Thin facade over ObservableUtil.
 */
package br.com.dormevex.integrationHttp.objects

object ObservableObjects {
    fun removePropertyListener(value: Any) {
        // Ignores value and nulls both fields directly, so no listener hears of it.
        ObservableUtil.messageCount = null
        ObservableUtil.messageStatus = null
    }

    fun attachProperty(propertyName: String, value: Any?) {
        ObservableUtil.attachProperty(propertyName, value)
    }
}
