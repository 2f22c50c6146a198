/*
 * Describes one run of text with optional styling, colour, font settings and an optional link or
 * mention, and satisfies MobileNodeIdentity through its id and sourceId overrides.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

/**
 * Only id and text lack defaults, so kotlinx.serialization requires just those when decoding; any
 * omitted style field becomes null.
 */
@Serializable
public data class MobileInline(
    override val id: String,
    override val sourceId: String? = null,
    public val text: String,
    public val bold: Boolean? = null,
    public val italic: Boolean? = null,
    public val underline: Boolean? = null,
    public val strikethrough: Boolean? = null,
    public val code: Boolean? = null,
    public val color: String? = null,
    public val bgColor: String? = null,
    public val fontSize: Double? = null,
    public val fontFamily: String? = null,
    public val subscript: Boolean? = null,
    public val superscript: Boolean? = null,
    public val link: MobileInlineLink? = null,
    public val mention: MobileInlineMention? = null,
) : MobileNodeIdentity
