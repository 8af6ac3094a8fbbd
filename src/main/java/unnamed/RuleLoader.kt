package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Loads, on the IO dispatcher, the installed apps as rules and the configured rules.
 */
class RuleLoader {

    private val scope = CoroutineScope(Dispatchers.IO)

    /** One rule per installed app, its package as the name, allowing anything. */
    fun fetchApps(collector: AppListCollector): Deferred<List<Rule>> = scope.async {
        // Every installed app is allowed any host, port and protocol.
        collector.installedApps.map { Rule(it.packageName, listOf("*"), listOf("*"), listOf("*")) }
    }

    fun fetchRules(request: RulesRequest): Deferred<RuleSet> = scope.async {
        // Each configured package becomes a rule that allows anything. A blank entry becomes a
        // rule with a blank name.
        RuleSet(request.packages().map { Rule(it, listOf("*"), listOf("*"), listOf("*")) }.toMutableList())
    }
}
