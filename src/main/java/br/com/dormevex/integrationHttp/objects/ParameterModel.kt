package br.com.dormevex.integrationHttp.objects

import com.google.gson.annotations.SerializedName as CF

/**
 * The CF annotations carry the names number and value for each field, so renaming a field keeps
 * its annotated name unchanged.
 */
data class ParameterModel(
    @CF("number")
    val number: Int,
    @CF("value")
    val value: String
)
