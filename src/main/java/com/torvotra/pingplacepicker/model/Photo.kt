/*
 * Describes one photo: its pixel height and width, attribution strings and a reference string, all
 * required and mapped from snake_case JSON keys.
 */
package com.torvotra.pingplacepicker.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Photo(
    @Json(name = "height") val height: Int,
    @Json(name = "html_attributions") val htmlAttributions: List<String>,
    @Json(name = "photo_reference") val photoReference: String,
    @Json(name = "width") val width: Int
)
