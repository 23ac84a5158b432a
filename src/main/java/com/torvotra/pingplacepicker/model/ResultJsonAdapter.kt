package com.torvotra.pingplacepicker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * fromJson throws if geometry, name, place_id or vicinity is missing or null; only photos may be
 * left out.
 */
class ResultJsonAdapter(moshi: Moshi) : JsonAdapter<Result>() {

    /**
     * Indices 0 to 4 in fromJson follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "geometry",
        "name",
        "photos",
        "place_id",
        "vicinity"
    )

    private val geometryAdapter: JsonAdapter<Geometry> = moshi.adapter<Geometry>(Geometry::class.java, emptySet(), "geometry")
    /**
     * Shared by name, place_id and vicinity.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val nullableListOfPhotoAdapter: JsonAdapter<List<Photo>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Photo::class.java),
        emptySet(), "photos"
    )

    /**
     * 28 is the length of "GeneratedJsonAdapter(Result)".
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Result").append(')')
    }

    override fun fromJson(reader: JsonReader): Result {
        var geometry: Geometry? = null
        var name: String? = null
        var photos: List<Photo>? = null
        var placeId: String? = null
        var vicinity: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> geometry = geometryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geometry", "geometry", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                // Photos are optional: an absent key and a JSON null both leave them null.
                2 -> photos = nullableListOfPhotoAdapter.fromJson(reader)
                3 -> placeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("placeId", "place_id", reader)
                4 -> vicinity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vicinity", "vicinity", reader)
                -1 -> {
                    // The answer's other fields (types, rating, icon, ...) are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Keys that were never read end up here and throw "missing", whereas a JSON null threw
        // "unexpected null" above.
        return Result(
            geometry = geometry ?: throw Util.missingProperty("geometry", "geometry", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            photos = photos,
            placeId = placeId ?: throw Util.missingProperty("placeId", "place_id", reader),
            vicinity = vicinity ?: throw Util.missingProperty("vicinity", "vicinity", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Result?) {
        if (value == null) {
            // A null Result cannot be written by this adapter; nullSafe() handles that case.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("geometry")
        geometryAdapter.toJson(writer, value.geometry)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("photos")
        // Null photos are written as a JSON null, which the writer drops together with the name
        // unless serializeNulls is set.
        nullableListOfPhotoAdapter.toJson(writer, value.photos)
        writer.name("place_id")
        stringAdapter.toJson(writer, value.placeId)
        writer.name("vicinity")
        stringAdapter.toJson(writer, value.vicinity)
        writer.endObject()
    }
}
