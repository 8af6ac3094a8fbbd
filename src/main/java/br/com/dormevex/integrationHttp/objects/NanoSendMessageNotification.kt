/*
 * Singleton holding one shared NanoWebsocketHandler and MessageRepository; notifyMessages gives
 * the handler the files path and context and initializes StorageLocator with the same path.
 */
package br.com.dormevex.integrationHttp.objects

import android.content.Context
import unnamed.MessageRepository
import unnamed.NanoWebsocketHandler
import unnamed.StorageLocator

object NanoSendMessageNotification {
    val clientMessageHandler = NanoWebsocketHandler();
    val addActionHandler = MessageRepository()

    /*
        Pass the files path and context to the message handler
     */
    fun notifyMessages(appFilesPath: String, context: Context){
        clientMessageHandler.pendingDir = appFilesPath
        clientMessageHandler.setContext(context)
        StorageLocator.initialize(appFilesPath)
    }
}
