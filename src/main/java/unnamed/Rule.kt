package unnamed

/**
 * One firewall rule: the package (or package prefix) it covers, first of its names, and the hosts,
 * ports and protocols it allows ("*" for any).
 */
class Rule(name: String, val hosts: List<String>, val ports: List<String>, val protocols: List<String>) {

    /**
     * A rule holds exactly one name, and names[0] is its package pattern.
     */
    val names: List<String> = listOf(name)

    override fun toString() = "${names[0]} $hosts $ports $protocols"

    companion object {
        val merger = Merger
    }

    object Merger {

        /** The configured rules plus each app rule whose package starts with a configured pattern. */
        fun generate(apps: List<Rule>, configured: RuleSet): MutableList<Rule> {
            // Null configured items count as no rules. Then no app matches and the result is
            // empty.
            val rules = configured.items ?: ArrayList()
            val result = ArrayList(rules)
            for (app in apps) {
                // A blank pattern matches no app. Otherwise matching is by prefix, e.g. pattern
                // com.a takes app com.a.b.
                if (rules.any { it.names[0].isNotBlank() && app.names[0].startsWith(it.names[0]) }) {
                    result.add(app)
                }
            }
            return result
        }

        /** A usable package pattern: not blank and not "*" alone. */
        fun isValid(name: String): Boolean = name.isNotBlank() && name.trim() != "*"

        /** One rule per package pattern, their lists joined. */
        fun merge(rules: MutableList<Rule>): MutableList<Rule> {
            val merged = LinkedHashMap<String, Rule>()
            for (rule in rules) {
                val known = merged[rule.names[0]]
                // Rules with the same name are joined in first-seen order without duplicates, e.g.
                // hosts [a] and [a, b] give [a, b].
                merged[rule.names[0]] = if (known == null) rule else
                    Rule(rule.names[0], (known.hosts + rule.hosts).distinct(), (known.ports + rule.ports).distinct(),
                        (known.protocols + rule.protocols).distinct())
            }
            return ArrayList(merged.values)
        }
    }
}
