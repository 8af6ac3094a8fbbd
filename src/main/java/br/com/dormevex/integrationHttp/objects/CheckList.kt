package br.com.dormevex.integrationHttp.objects

/**
 * The unit's checklist as the local apps read it, one text per item, in the order the handler
 * fills them.
 */
data class CheckList(
    val param1: String,
    val param2: String,
    val param3: String,
    val param4: String,
    val param5: String,
    val param6: String,
    val param7: String,
    val param8: String,
    val param9: String,
    val param10: String,
    val param11: String,
    val param12: String,
    val param13: String,
    val param14: String,
    val param15: String,
    val param16: String,
    val param17: String
)
