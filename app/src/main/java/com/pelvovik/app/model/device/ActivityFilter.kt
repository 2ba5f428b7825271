/*
 * Holds a filter for the activity list: a kind (device or event) and the identifier it matches.
 * Equality and hashing use only uniqueIdentifier, so two filters with the same identifier but
 * different types collapse into one in sets and maps.
 */
package com.pelvovik.app.model.device

import com.google.gson.annotations.SerializedName

class ActivityFilter(
        @SerializedName("type")
        var type: FilterType? = null,
        @SerializedName("uniqueIdentifier")
        var uniqueIdentifier: String = "") {

    enum class FilterType private constructor(val description: String) {
        DEVICE("Devices"),
        EVENT("Events")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ActivityFilter

        if (uniqueIdentifier != other.uniqueIdentifier) return false

        return true
    }

    override fun hashCode(): Int {
        return uniqueIdentifier.hashCode()
    }
}
