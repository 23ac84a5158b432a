package com.torvotra.pingplacepicker.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A point of a nearby-search result; Moshi reads it with LocationJsonAdapter. Both coordinates
 * are required.
 */
@JsonClass(generateAdapter = true)
data class Location(
    @Json(name = "lat") val lat: Double,
    @Json(name = "lng") val lng: Double
)
