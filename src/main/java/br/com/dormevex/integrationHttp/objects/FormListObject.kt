package br.com.dormevex.integrationHttp.objects

/**
 * The filter of a form list: param1 isForward, param2 the form group code (0 = any), param3 the
 * form type (used when param1 is false).
 */
data class FormListObject(val param1: Boolean, val param2: Long, val param3: Int)
