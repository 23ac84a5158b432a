/*
 * Converts between a JSON object and Photo for the four keys height, html_attributions,
 * photo_reference and width. fromJson fills one nullable local per key, skips unknown keys, and
 * after endObject raises an error for the first key that never appeared. A JSON null for any known
 * key fails immediately instead. toJson writes the keys in the same fixed order as options, using
 * shared adapters for the two Int fields and dedicated ones for the list and the string.
 */
package com.torvotra.pingplacepicker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PhotoJsonAdapter(moshi: Moshi) : JsonAdapter<Photo>() {

    /**
     * The order here fixes the indexes selectName returns: 0 height, 1 html_attributions, 2
     * photo_reference, 3 width.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "height",
        "html_attributions",
        "photo_reference",
        "width"
    )

    /**
     * Shared by height and width; "height" is only the field name passed to the lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "height")
    /**
     * A parameterized List<String> type is needed so each attribution element is read as a String.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "htmlAttributions"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "photoReference")

    /**
     * Capacity 27 equals the label length: 21 prefix characters, 5 for Photo, 1 parenthesis.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Photo").append(')')
    }

    override fun fromJson(reader: JsonReader): Photo {
        var height: Int? = null
        var htmlAttributions: List<String>? = null
        var photoReference: String? = null
        var width: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped by name and value; a duplicate known key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                1 -> htmlAttributions = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("htmlAttributions", "html_attributions", reader)
                2 -> photoReference = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("photoReference", "photo_reference", reader)
                3 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in declaration order, so an object lacking both height and
        // width reports height.
        return Photo(
            height = height ?: throw Util.missingProperty("height", "height", reader),
            htmlAttributions = htmlAttributions ?: throw Util.missingProperty("htmlAttributions", "html_attributions", reader),
            photoReference = photoReference ?: throw Util.missingProperty("photoReference", "photo_reference", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Photo?) {
        // Null cannot be written directly; callers that need null output must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("html_attributions")
        listOfStringAdapter.toJson(writer, value.htmlAttributions)
        writer.name("photo_reference")
        stringAdapter.toJson(writer, value.photoReference)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.endObject()
    }
}
