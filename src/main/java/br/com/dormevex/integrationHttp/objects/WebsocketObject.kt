/*
 * Pairs a required string with a non-null value of any type.
 */
package br.com.dormevex.integrationHttp.objects

data class WebsocketObject (val param1: String, val param2: Any)
