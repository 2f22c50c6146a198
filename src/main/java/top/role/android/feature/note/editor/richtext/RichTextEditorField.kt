/*
 * Renders a note editor whose buffer holds plain text, drawing rich-text effects from per-line
 * metadata in the editor state without changing that text. Each newline-separated block of the
 * displayed text is matched by index to an entry of editor.lines, which supplies its size variant,
 * alignment, line height and list marker. An output transformation applies span and paragraph
 * styles to each block and then inserts list prefixes, so only the displayed output changes. The
 * text field, focus requester and lines all come from the shared RichTextEditorState, and a
 * placeholder shows while the field is empty.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.ExpandPolicy
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.insert
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 可编辑的纯文本内容区；富文本效果通过 OutputTransformation 做样式渲染。 */
@Composable
fun RichTextEditorField(
    editor: RichTextEditorState,
    readOnly: Boolean = false,
    minHeight: Dp = 240.dp,
) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    // Copying the lines into a plain list gives remember a key that changes when the line metadata
    // changes, so the transformation is rebuilt with fresh styles.
    val lines = editor.lines.toList()
    val outputTransformation = remember(lines) {
        OutputTransformation {
            // Splitting on newlines yields one block per line, and block N is styled from
            // lines[N]; blocks past the end of lines get no style or prefix.
            val blocks = asCharSequence().toString().split('\n')
            var offset = 0
            blocks.forEachIndexed { index, block ->
                val line = lines.getOrNull(index)
                // Empty blocks are skipped because their style range would be zero-length.
                if (block.isNotEmpty() && line != null) {
                    val range = TextRange(offset, offset + block.length)
                    val style = when (line.variant) {
                        "h1" -> SpanStyle(fontSize = 23.sp, fontWeight = FontWeight.Bold)
                        "h2" -> SpanStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                        "h3" -> SpanStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        "small" -> SpanStyle(fontSize = 12.sp)
                        "title" -> SpanStyle(fontSize = 25.sp, fontWeight = FontWeight.Bold)
                        "caption" -> SpanStyle(fontSize = 11.sp)
                        else -> null
                    }
                    // InsideOnly keeps the span from growing onto text typed at its edges.
                    if (style != null) addStyle(style, range, ExpandPolicy.InsideOnly)
                    val align: TextAlign? = when (line.align) {
                        "center" -> TextAlign.Center
                        "justify" -> TextAlign.Justify
                        "left" -> TextAlign.Left
                        "right" -> TextAlign.Right
                        else -> null
                    }
                    // A paragraph style is added only when alignment or line height is set, for
                    // example a lineHeight of 1.5 gives 1.5 × 20 = 30sp.
                    if (align != null || line.lineHeight != null) {
                        // 行高按 20sp 基准的倍数换算
                        val lineHeight = line.lineHeight?.let { (it.toFloat() * 20f).sp } ?: TextUnit.Unspecified
                        addStyle(
                            ParagraphStyle(textAlign = align ?: TextAlign.Unspecified, lineHeight = lineHeight),
                            range,
                            ExpandPolicy.InsideOnly,
                        )
                    }
                }
                // The extra 1 steps past the newline, so for "ab\ncd" the second block starts at
                // offset 3.
                offset += block.length + 1 // include newline
            }
            // 列表前缀仅作为输出装饰插入，不写回源文本
            val starts = ArrayList<Int>(blocks.size)
            // Start offsets are all taken from the untransformed text, before any prefix is
            // inserted.
            var pos = 0
            for (block in blocks) {
                starts += pos
                pos += block.length + 1
            }
            val prefixes = ArrayList<String>(blocks.size)
            var number = 0
            blocks.forEachIndexed { index, _ ->
                val line = lines.getOrNull(index)
                val list = line?.list
                // Any line that is not numbered resets the counter, so each run of numbered lines
                // restarts from its own start value.
                if (list?.type != "numbered") number = 0
                val raw = when (list?.type) {
                    "checkbox" -> if (list.checked == true) "☑ " else "☐ "
                    "bullet" -> "• "
                    "numbered" -> {
                        // The first line of a run uses list.start, or 1 when it is null; later
                        // lines add 1, so start 3 gives "3. ", "4. ", "5. ".
                        number = if (number == 0) (list.start ?: 1.0).toInt() else number + 1
                        "$number. "
                    }
                    else -> ""
                }
                // Indent is clamped to 0..8 levels, each two spaces, so indent 2 on a bullet
                // renders as four spaces before "• ".
                val indent = (list?.indent?.toInt() ?: 0).coerceIn(0, 8)
                // Lines without a list marker get no prefix, so indent alone never shifts their
                // text.
                prefixes += if (raw.isEmpty()) "" else "  ".repeat(indent) + raw
            }
            // 从后向前插入，保持前面索引稳定（直接改 buffer 修改的是输出而非 state）
            for (index in blocks.indices.reversed()) {
                if (prefixes[index].isNotEmpty()) insert(starts[index], prefixes[index])
            }
        }
    }
    Surface(Modifier.fillMaxWidth(), color = Color.Transparent) {
        BasicTextField(
            state = editor.field,
            modifier = Modifier.fillMaxWidth().heightIn(min = minHeight).focusRequester(editor.focusRequester),
            readOnly = readOnly,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = onSurface),
            lineLimits = TextFieldLineLimits.MultiLine(),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            outputTransformation = outputTransformation,
            decorator = object : TextFieldDecorator {
                @Composable
                override fun Decoration(inner: @Composable () -> Unit) {
                    Box(Modifier.fillMaxWidth()) {
                        // The placeholder checks the source text, so list prefixes from the
                        // transformation never hide it.
                        if (editor.field.text.isEmpty()) Text(
                            "开始输入……",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The inner field is drawn after the placeholder in the same Box, so it
                        // draws above it and the cursor stays usable while the field is empty.
                        inner()
                    }
                }
            },
        )
    }
}
