/*
 * Loads an app list and a base rule set, derives pending rules from them and hands the result to
 * Firewall. loadRules fills loads and rules, addDefaultRules adds one rule and generates
 * pendingRules, then mergeRules and filterApps rewrite pendingRules in place, and applyRules
 * passes pendingRules and loads on. These steps share the fields, so they must run in that order,
 * which runFirewallCheck follows while timing each step.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList

class FirewallController(val context: Context) {
    var log = StringBuilder()
    var rules: RuleSet? = null
    var pendingRules: RuleSet? = null
    var loads: List<Rule>? = null

    suspend fun loadRules(): Boolean {
        val loader = RuleLoader()
        try {
            // If fetchApps succeeds but fetchRules throws, loads keeps the new list while rules
            // keeps its old value and false is returned.
            loads = loader.fetchApps(AppListCollector.getInstance(context)).await()
            rules = loader.fetchRules(RulesRequest.getInstance()).await()
            return true
        } catch (e: Exception) {
            log.append("FirewallController Erro no carregamento dos loads: " + e.message)
            return false
        }
    }

    fun addDefaultRules() {
        pendingRules = RuleSet(ArrayList())

        rules?.items?.add(Rule("br.com.dormevex.", listOf("*"), listOf("*"), listOf("*")))

        // Throws unless loadRules has stored both loads and rules; the rule added above is already
        // in rules when generate reads it.
        pendingRules?.items = Rule.merger.generate(loads!!, rules!!)
    }

    // Keeps only the rules whose first name passes the validity check.
    fun filterApps() {
        val aux = ArrayList<Rule>()

        // Throws if pendingRules or its items are null, so addDefaultRules must run first; a rule
        // with an empty names list also throws here.
        for (rule in pendingRules?.items!!) {
            if (Rule.merger.isValid(rule.names[0])) {
                aux.add(rule)
            }
        }

        pendingRules?.items = aux
    }

    fun mergeRules() {
        pendingRules?.also {
            val merged = Rule.merger.merge(it.items!!)
            it.items = merged
        }
    }

    fun applyRules(enabled: Boolean) {
        // When disabled, both lists go out as null whatever this controller holds.
        Firewall.getInstance(context).update(enabled, if(enabled) pendingRules?.items else null, if(enabled) loads else null)
    }

    suspend fun runFirewallCheck(enabled: Boolean) {
        if (!enabled) {
            applyRules(enabled)
            return
        } else {
            var now = System.currentTimeMillis()
            // A failed load stops the check before anything is applied, with the reason left in
            // log.
            if (!loadRules()) return
            val loadsTime =  System.currentTimeMillis() - now

            now = System.currentTimeMillis()
            addDefaultRules()
            val appListCheckTime = System.currentTimeMillis() - now

            now = System.currentTimeMillis()
            mergeRules()
            val appGeneratePossibilitiesTime = System.currentTimeMillis() - now

            now = System.currentTimeMillis()
            filterApps()
            val mergesTime = System.currentTimeMillis() - now

            now = System.currentTimeMillis()
            applyRules(enabled)
            val applyRulesTime = System.currentTimeMillis() - now

            // Durations are whole seconds by integer division, so 1999 ms logs as 1 and anything
            // under 1000 ms as 0.
            AppLog.instance.let {
                it.log("FirewallController", "Tempo de execucao: loads: " + loadsTime / 1000L + ".")
                it.log("FirewallController", "Tempo de execucao: appListCheck: " + appListCheckTime / 1000L + ".")
                it.log("FirewallController", "Tempo de execucao: appGeneratePossibilities: " + appGeneratePossibilitiesTime / 1000L + ".")
                it.log("FirewallController", "Tempo de execucao: merges: " + mergesTime / 1000L + ".")
                it.log("FirewallController", "Tempo de execucao: applyRules: " + applyRulesTime / 1000L + ".")
            }
        }

        applyRules(enabled)
    }

    fun CoroutineScope.launchCheck(context: Context, enabled: Boolean): Job =
        launch {
            FirewallController(context).runFirewallCheck(enabled)
        }
}
