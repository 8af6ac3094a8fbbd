package unnamed

/**
 * Where the configured firewall rules come from: the allowed apps setting (402), a ";"-list of
 * packages, each allowed to any host, port and protocol.
 */
class RulesRequest private constructor() {

    /**
     * A missing setting is read as empty text. Splitting still yields one entry, which is blank.
     */
    fun packages(): List<String> = (ServiceSettings.ALLOWED_APPS.getString() ?: "").split(";").map { it.trim() }

    companion object {
        private val instance = RulesRequest()

        fun getInstance() = instance
    }
}
