/*
 * Small shared pieces of the app: deskId makes new ids, deskDecimal formats numbers, deskCsv turns
 * rows of text into CSV bytes, and two composables draw a padded notice and the frame for form
 * dialogs. Every CSV row ends in CRLF, so the row Иванов, Пётр and x is written as "Иванов,
 * Пётр",x followed by CRLF.
 */
package store.tastyplay.banquetdesk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.math.BigDecimal
import java.util.UUID

/** A new random id in the canonical UUID form that the model accepts. */
fun deskId(): String = UUID.randomUUID().toString()

/** Plain text with no exponent or trailing zeros and a decimal comma: 1.250 gives "1,25". */
fun BigDecimal.deskDecimal(): String = stripTrailingZeros().toPlainString().replace('.', ',')

/** UTF-8 CSV; a field with a comma, a quote or a line break is quoted and its quotes doubled. */
fun deskCsv(rows: List<List<String>>): ByteArray = rows.joinToString("") { row ->
    row.joinToString(",", postfix = "\r\n") { field ->
        if (field.any { it in ",\"\r\n" }) "\"${field.replace("\"", "\"\"")}\"" else field
    }
}.toByteArray(Charsets.UTF_8)

/**
 * Shows the text with 16dp padding on every side.
 */
@Composable
fun DeskNotice(text: String) {
    Text(text, modifier = Modifier.padding(16.dp))
}

/** The frame shared by the add and edit dialogs of the main screen. */
@Composable
fun DeskDialog(title: String, onSave: () -> Unit, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The form sits in a vertically scrolling column, so a long form scrolls inside the dialog;
    // tapping outside or pressing back calls onDismiss, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Column(Modifier.verticalScroll(rememberScrollState()), content = content) },
        confirmButton = { TextButton(onClick = onSave, content = deskSaveLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = deskCancelLabel) },
    )
}
