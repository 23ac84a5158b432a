package com.torvotra.pingplacepicker.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One place of a nearby-search answer's "results"; Moshi reads it with ResultJsonAdapter. A place
 * may have no photos.
 */
@JsonClass(generateAdapter = true)
data class Result(
    @Json(name = "geometry") val geometry: Geometry,
    @Json(name = "name") val name: String,
    @Json(name = "photos") val photos: List<Photo>?,
    @Json(name = "place_id") val placeId: String,
    @Json(name = "vicinity") val vicinity: String
)
