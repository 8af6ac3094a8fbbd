/*
 * Holds two required strings followed by two nullable values of any type.
 */
package br.com.dormevex.integrationHttp.objects

data class WebsocketRequestResponse(val param1: String, val param2: String, val param3: Any?, val param4:Any?)
