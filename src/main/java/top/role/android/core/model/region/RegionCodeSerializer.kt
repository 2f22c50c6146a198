/*
 * Reads a region code from JSON whether it is written as a string or a bare number, and always
 * writes it back as a string.
 */
package top.role.android.core.model.region

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

object RegionCodeSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("RegionCode", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        // Only JSON input works, because the value is read as a raw element rather than a typed
        // string.
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw SerializationException("Expected JSON decoder")
        val element = jsonDecoder.decodeJsonElement()
        // Objects and arrays are rejected here.
        if (element !is JsonPrimitive) throw SerializationException("Invalid region code")
        // Content is the literal text, so 110000 and "110000" both yield "110000".
        return element.content
    }

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }
}
