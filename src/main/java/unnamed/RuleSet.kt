package unnamed

/**
 * The configured firewall rules.
 */
class RuleSet(var items: MutableList<Rule>?)
