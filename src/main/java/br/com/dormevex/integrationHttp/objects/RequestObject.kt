/*
 * Carries four untyped, nullable values; data-class equality compares all four in order.
 */
package br.com.dormevex.integrationHttp.objects

data class RequestObject(val param1: Any?, val param2: Any?, val param3: Any?, val param4: Any?)
