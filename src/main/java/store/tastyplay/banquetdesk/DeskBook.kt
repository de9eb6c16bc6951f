/*
 * Keeps a JSON book in app storage through AtomicFile and exposes it as Compose state. The
 * constructor reads the file, or the .bak left by an interrupted write, limits it to 2,000,000
 * bytes, and requires schema 1 and the validate callback to pass. When neither file exists, seed
 * supplies the document. Any failure sets locked. save checks the same rules, writes atomically
 * and then replaces document. backup returns the raw file when locked, otherwise the current
 * document as indented JSON.
 */
package store.tastyplay.banquetdesk

import android.content.Context
import android.util.AtomicFile

import androidx.compose.runtime.mutableStateOf

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

class DeskBook(
    private val context: Context,
    seed: () -> JSONObject,
    private val validate: (JSONObject) -> Unit = {}
) {
    private val atomic = AtomicFile(File(context.filesDir, "desk-book-v1.json"))
    // Null means no file exists; any read, parse, schema or validate exception becomes a failure.
    private val loaded = runCatching {
        if (atomic.baseFile.exists() || File(atomic.baseFile.path + ".bak").exists()) {
            val value = atomic.openRead().use { stream ->
                val body = ByteArrayOutputStream()
                val chunk = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val count = stream.read(chunk)
                    if (count < 0) break
                    // The size is checked before each chunk is appended, so the body never exceeds
                    // 2,000,000 bytes.
                    require(body.size() + count <= 2_000_000)
                    body.write(chunk, 0, count)
                }
                JSONObject(body.toString("UTF-8"))
            }
            require(value.getInt("schema") == 1)
            validate(value)
            value
        } else null
    }
    // An unreadable book blocks saving so the original file is kept intact
    val locked = loaded.isFailure
    // When locked, the seed is shown but save refuses it.
    private val documentState = mutableStateOf(loaded.getOrNull() ?: seed())
    private val errorState = mutableStateOf(if (locked) "Книга не прочитана. Исходный файл сохранён; изменения заблокированы. Сохраните копию и напишите в поддержку." else "")
    var document: JSONObject
        get() = documentState.value
        private set(value) { documentState.value = value }
    var error: String
        get() = errorState.value
        private set(value) { errorState.value = value }

    // Returns false when locked or when any check or write throws; error reports the outcome.
    fun save(value: JSONObject): Boolean {
        if (locked) return false
        return runCatching {
            require(value.getInt("schema") == 1)
            validate(value)
            val bytes = value.toString(2).toByteArray(Charsets.UTF_8)
            require(bytes.size <= 2_000_000)
            var stream: FileOutputStream? = null
            try {
                stream = atomic.startWrite()
                stream.write(bytes)
                atomic.finishWrite(stream)
            } catch (failure: Exception) {
                // failWrite discards the partial write, leaving the previous file in place.
                stream?.let(atomic::failWrite)
                throw failure
            }
        }.onSuccess {
            // Stores a reparsed copy, so later edits to value don't change the state.
            document = JSONObject(value.toString()); error = ""
        }.onFailure {
            error = "Не удалось сохранить книгу. Проверьте место на устройстве."
        }.isSuccess
    }

    // Gives callers an independent object to edit before passing it to save.
    fun copy(): JSONObject = JSONObject(document.toString())
    // When locked, returns the unreadable file's bytes unchanged, under the same 2,000,000-byte
    // cap.
    fun backup(): ByteArray = if (locked) atomic.openRead().use { stream -> val body = ByteArrayOutputStream(); val chunk = ByteArray(DEFAULT_BUFFER_SIZE); while (true) { val count = stream.read(chunk); if (count < 0) break; require(body.size() + count <= 2_000_000); body.write(chunk, 0, count) }; body.toByteArray() } else document.toString(2).toByteArray(Charsets.UTF_8)
}
