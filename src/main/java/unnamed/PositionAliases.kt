package unnamed

import br.com.dormevex.atmobcomm.businessobjects.BusItemSend

/** An item MsgStatusRequester waits on: a send queue item. */
typealias SenderResult = BusItemSend

/**
 * Kotlin name for the nested Java listener type.
 */
typealias ParameterListener = ServiceSettings.ParameterListener
