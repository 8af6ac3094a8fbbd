package br.com.dormevex.integrationHttp.objects

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotations carry the names number and value for each field, so renaming a
 * field keeps its annotated name unchanged.
 */
data class ParameterModel(
    @SerializedName("number")
    val number: Int,
    @SerializedName("value")
    val value: String
)
