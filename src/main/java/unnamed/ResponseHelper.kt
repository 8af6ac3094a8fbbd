package unnamed

/**
 * Held by the websocket handler; it has no members.
 */
class ResponseHelper
