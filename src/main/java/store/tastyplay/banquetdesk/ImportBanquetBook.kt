package store.tastyplay.banquetdesk

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reads a backup through a content URI on the IO dispatcher, decodes it as UTF-8 JSON and
 * validates it before anything is applied. A valid book goes into restoring for the caller to act
 * on. Any failure only sets message. busy is cleared either way.
 */
suspend fun importBanquetBook(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    restoring: MutableState<JSONObject?>,
    message: MutableState<String?>,
) {
    val validBook = withContext(Dispatchers.IO) {
        // runCatching gathers a missing stream, an oversize file, bad JSON and validation errors
        // into a single failure.
        runCatching {
            JSONObject(
                String(
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        val buffer = ByteArrayOutputStream()
                        val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
                        var readBytes = input.read(bytes)
                        while (readBytes >= 0) {
                            // Backups are limited to 2 000 000 bytes
                            require(buffer.size() + readBytes <= 2_000_000)
                            buffer.write(bytes, 0, readBytes)
                            readBytes = input.read(bytes)
                        }
                        buffer.toByteArray()
                    } ?: error("Файл недоступен"),
                    Charsets.UTF_8,
                ),
            ).also { validateBanquetBook(it) }
        }
    }
    // This runs after the IO work has finished, on the caller's context, whatever the outcome.
    busy.value = false
    validBook.onSuccess { restoring.value = it }
        .onFailure {
            message.value = "Копия не подходит или повреждена. Текущая книга сохранена."
        }
}
