/*
 * Identifies a message by its required code, with an optional forward flag and status number.
 */
package br.com.dormevex.integrationHttp.objects

data class SelectMessage (val msgCode: Long, val isForward: Boolean?, val msgStatusNum: Int?)
