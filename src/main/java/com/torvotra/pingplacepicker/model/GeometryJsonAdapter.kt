/*
 * Converts between a JSON object and Geometry, passing the nested "location" value to the Location
 * adapter obtained from Moshi. fromJson reads into a nullable local, ignores other keys, and
 * builds Geometry only after the object is closed; toJson writes the single key.
 */
package com.torvotra.pingplacepicker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeometryJsonAdapter(moshi: Moshi) : JsonAdapter<Geometry>() {

  private val options: JsonReader.Options = JsonReader.Options.of("location")

  private val locationAdapter: JsonAdapter<Location> = moshi.adapter<Location>(Location::class.java,
      emptySet(), "location")

  /**
   * Capacity 30 fits the label exactly: 21 prefix characters, 8 for Geometry, 1 parenthesis.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Geometry").append(')')
    }

  override fun fromJson(reader: JsonReader): Geometry {
    var location: Location? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the option index, or -1 for any other key, whose name and value are
      // skipped; a repeated "location" key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> location = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location",
            "location", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Geometry(
        location = location ?: throw Util.missingProperty("location", "location", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value: Geometry?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("location")
    locationAdapter.toJson(writer, value.location)
    writer.endObject()
  }
}
