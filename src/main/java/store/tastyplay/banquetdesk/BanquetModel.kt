/*
 * Keeps banquet events as JSON objects inside a book that carries a schema and kind header. It
 * reads their tables and guests into BanquetTable and BanquetGuest values and checks them against
 * fixed rules. It also builds text reports and CSV output. Each edit copies the event through its
 * string form, changes one array and validates the copy, so a rejected edit throws
 * IllegalArgumentException and leaves the caller's object as it was. Reports and totals count only
 * confirmed guests, while the CSV lists every guest.
 */
package store.tastyplay.banquetdesk

import java.math.BigDecimal
import java.time.LocalDate
import java.util.UUID
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns an empty book that passes validateBanquetBook: schema 1, kind banquet-desk and no
 * events.
 */
fun banquetSeed(): JSONObject =
    JSONObject().put("schema", 1).put("kind", "banquet-desk").put("events", JSONArray())
fun JSONObject.eventRows(): List<JSONObject> =
    getJSONArray("events").let { rows -> (0 until rows.length()).map { rows.getJSONObject(it) } }
/**
 * Capacity is held to 1..50 by banquetInt during parsing, so a capacity of 0 throws here, before
 * any check in validateBanquetEvent runs.
 */
fun JSONObject.tables(): List<BanquetTable> = getJSONArray("tables").let { rows ->
    (0 until rows.length()).map {
        val item = rows.getJSONObject(it)
        BanquetTable(item.getString("id"), item.getString("name"), item.banquetInt("capacity", 1, 50))
    }
}
/**
 * drinkMl is held to 0..10000 while parsing, so a negative or oversized volume fails before the
 * other guest rules.
 */
fun JSONObject.guests(): List<BanquetGuest> = getJSONArray("guests").let { rows ->
    (0 until rows.length()).map {
        val item = rows.getJSONObject(it)
        BanquetGuest(
            item.getString("id"), item.getString("name"), item.getString("status"),
            item.getString("tableId"), item.getString("menu"), item.getString("drink"),
            item.banquetInt("drinkMl", 0, 10_000),
        )
    }
}

/**
 * Accepts only the exact form UUID.toString gives back, so upper-case hex fails the equality. Text
 * that cannot be parsed yields false instead of throwing.
 */
private fun validId(value: String) =
    runCatching { UUID.fromString(value).toString() == value }.getOrDefault(false)

/**
 * Rejects surrounding spaces, control characters and anything over length. For example, " Анна"
 * fails because trim changes it. An empty value passes only when blank is true.
 */
private fun clean(value: String, length: Int, blank: Boolean = false) =
    value.length <= length && value == value.trim() && (blank || value.isNotEmpty()) &&
        value.none { it.isISOControl() }

fun JSONObject.banquetInt(key: String, min: Int, max: Int): Int {
    val value = get(key)
    // Only whole numbers pass. 3.0 passes and 3.5 fails, the string "3" fails the Number test, and
    // infinity fails the abs bound. A value outside Int range changes under toInt, so it fails the
    // equality.
    require(value is Number && abs(value.toDouble()) <= Double.MAX_VALUE && value.toDouble() == value.toInt().toDouble()) {
        "Неверное число: $key"
    }
    val result = value.toInt()
    require(result in min..max) { "Число вне диапазона: $key" }
    return result
}

/**
 * Any value other than YES or NO, including PENDING, gets the awaiting-answer label.
 */
fun statusLabel(value: String): String = when (value) {
    "YES" -> "Подтвердил"
    "NO" -> "Не придёт"
    else -> "Ожидает ответа"
}

fun tableJson(table: BanquetTable): JSONObject =
    JSONObject().put("id", table.id).put("name", table.name).put("capacity", table.capacity)
/**
 * Writes the same keys that guests() reads, so edits that go through a JSON round trip keep every
 * field.
 */
fun guestJson(guest: BanquetGuest): JSONObject = JSONObject()
    .put("id", guest.id).put("name", guest.name).put("status", guest.status)
    .put("tableId", guest.tableId).put("menu", guest.menu)
    .put("drink", guest.drink).put("drinkMl", guest.drinkMl)

/**
 * The field types are checked first, so the later getString calls and the tables() and guests()
 * parsers only see string fields. Numeric fields are range-checked inside those parsers.
 */
fun validateBanquetEvent(event: JSONObject) {
    listOf("id", "title", "date").forEach {
        require(event.get(it) is String) { "Неверный тип поля: $it" }
    }
    val tables = event.getJSONArray("tables")
    val guests = event.getJSONArray("guests")
    for (index in 0 until tables.length()) {
        listOf("id", "name").forEach { require(tables.getJSONObject(index).get(it) is String) }
    }
    for (index in 0 until guests.length()) {
        val item = guests.getJSONObject(index)
        listOf("id", "name", "status", "tableId", "menu", "drink").forEach {
            require(item.get(it) is String)
        }
    }
    require(validId(event.getString("id")))
    require(clean(event.getString("title"), 80)) { "Название события: от 1 до 80 символов" }
    // The round trip rejects text that parses but is not written as yyyy-MM-dd. An impossible date
    // such as 2026-02-30 fails parse and gets the same message.
    require(runCatching { LocalDate.parse(event.getString("date")).toString() == event.getString("date") }.getOrDefault(false)) {
        "Дата в формате ГГГГ-ММ-ДД"
    }
    val tableItems = event.tables()
    val guestItems = event.guests()
    require(tableItems.size <= 40) { "В событии может быть до 40 столов" }
    require(guestItems.size <= 300) { "В событии может быть до 300 гостей" }
    require(tableItems.map { it.id }.distinct().size == tableItems.size)
    require(tableItems.all { validId(it.id) })
    tableItems.forEach { require(clean(it.name, 60)) { "Название стола: от 1 до 60 символов" } }
    // Table names are compared after lowercase, so "Стол 1" and "стол 1" count as duplicates.
    require(tableItems.map { it.name.lowercase() }.distinct().size == tableItems.size) {
        "Названия столов должны различаться"
    }
    require(guestItems.map { it.id }.distinct().size == guestItems.size)
    require(guestItems.all { validId(it.id) })
    guestItems.forEach { guest ->
        require(clean(guest.name, 80)) { "Имя или обозначение гостя: от 1 до 80 символов" }
        require(guest.status in setOf("YES", "PENDING", "NO")) { "Неверный статус ответа" }
        require(clean(guest.menu, 80, true) && clean(guest.drink, 60, true)) {
            "Проверьте меню и напиток"
        }
        // A volume needs a drink name. Drink "" with 250 ml is rejected, while a named drink with
        // 0 ml is allowed.
        require(guest.drink.isNotEmpty() || guest.drinkMl == 0) {
            "Для объёма укажите название напитка"
        }
        // An empty tableId means the guest has no seat. A seat is allowed only for a YES guest at
        // a table in this event, so changing a seated guest to NO fails until the seat is cleared.
        if (guest.tableId.isNotEmpty()) {
            require(guest.status == "YES" && tableItems.any { it.id == guest.tableId }) {
                "Рассаживать можно только подтвердивших гостей за существующие столы"
            }
        }
    }
    tableItems.forEach { table ->
        require(guestItems.count { it.tableId == table.id } <= table.capacity) {
            "За столом «${table.name}» не хватает мест"
        }
    }
}

fun validateBanquetBook(book: JSONObject) {
    // A schema other than 1 makes banquetInt throw its own range message, so this message appears
    // only when the kind is wrong.
    require(book.banquetInt("schema", 1, 1) == 1 && book.getString("kind") == "banquet-desk") {
        "Это копия другого приложения"
    }
    val events = book.eventRows()
    // Event ids must be unique across the book, and there can be at most 20 events.
    require(events.size <= 20 && events.map { it.getString("id") }.distinct().size == events.size) {
        "В книге может быть до 20 разных событий"
    }
    events.forEach(::validateBanquetEvent)
}

/**
 * Trims title and date before validating, so " Ужин " is stored as "Ужин". The new id comes from
 * deskId().
 */
fun newBanquet(title: String, date: String): JSONObject =
    JSONObject().put("id", deskId()).put("title", title.trim()).put("date", date.trim())
        .put("tables", JSONArray()).put("guests", JSONArray()).also(::validateBanquetEvent)

fun withTable(event: JSONObject, table: BanquetTable): JSONObject {
    // Works on a parsed copy, so if validation throws, the caller's event is left unchanged.
    val next = JSONObject(event.toString()); val rows = next.tables().toMutableList()
    val index = rows.indexOfFirst { it.id == table.id }
    // Replaces an entry with the same id, or appends one if none matches.
    if (index < 0) rows.add(table) else rows[index] = table
    return next.put("tables", JSONArray(rows.map(::tableJson))).also(::validateBanquetEvent)
}
fun withGuest(event: JSONObject, guest: BanquetGuest): JSONObject {
    val next = JSONObject(event.toString()); val rows = next.guests().toMutableList()
    val index = rows.indexOfFirst { it.id == guest.id }
    if (index < 0) rows.add(guest) else rows[index] = guest
    return next.put("guests", JSONArray(rows.map(::guestJson))).also(::validateBanquetEvent)
}
fun withoutTable(event: JSONObject, id: String): JSONObject {
    // Checks the original event first. Validating alone would still reject the orphaned seats, but
    // only with the generic seating message.
    require(event.guests().none { it.tableId == id }) { "Сначала пересадите гостей или снимите назначение этого стола" }
    val next = JSONObject(event.toString())
    return next.put("tables", JSONArray(event.tables().filterNot { it.id == id }.map(::tableJson)))
        .also(::validateBanquetEvent)
}
/**
 * An unknown id gives back an unchanged, validated copy without any error.
 */
fun withoutGuest(event: JSONObject, id: String): JSONObject {
    val next = JSONObject(event.toString())
    return next.put("guests", JSONArray(event.guests().filterNot { it.id == id }.map(::guestJson)))
        .also(::validateBanquetEvent)
}

/**
 * Empty menus are grouped as "Не указано" and the keys are sorted. For example, Курица, Рыба,
 * Курица gives {Курица=2, Рыба=1}.
 */
fun menuCounts(guests: List<BanquetGuest>): Map<String, Int> =
    guests.groupingBy { it.menu.ifEmpty { "Не указано" } }.eachCount().toSortedMap()
/**
 * Keeps only named drinks with a positive volume and sums them per name. Two guests with Вода at
 * 250 ml each give Вода=500.
 */
fun drinkVolumes(guests: List<BanquetGuest>): Map<String, Int> =
    guests.filter { it.drink.isNotEmpty() && it.drinkMl > 0 }
        .groupBy { it.drink }.mapValues { it.value.sumOf(BanquetGuest::drinkMl) }.toSortedMap()
/**
 * From 1000 ml upward, the value is divided exactly by 1000 before deskDecimal formats it, so 1500
 * becomes 1.5 л and 999 stays 999 мл.
 */
fun volumeLabel(ml: Int): String =
    if (ml >= 1000) "${BigDecimal.valueOf(ml.toLong()).divide(BigDecimal.valueOf(1000)).deskDecimal()} л" else "$ml мл"
fun menuLine(guests: List<BanquetGuest>): String =
    menuCounts(guests).entries.joinToString("; ") { "${it.key}: ${it.value}" }.ifEmpty { "Нет подтверждённых гостей" }
fun drinkLine(guests: List<BanquetGuest>): String =
    drinkVolumes(guests).entries.joinToString("; ") { "${it.key}: ${volumeLabel(it.value)}" }.ifEmpty { "Объёмы не указаны" }

/**
 * Both arrays are filled directly and then validated once. Each table has capacity 2, and table A
 * is full with Анна and Борис. The confirmed totals are Курица 2 and Рыба 1, plus Вода 500 мл and
 * Сок 300 мл.
 */
fun builtinBanquetDemo(): JSONObject {
    val event = newBanquet("DEMO · Банкет друзей", "2026-11-14")
    val tableA = BanquetTable(deskId(), "DEMO Стол 1", 2)
    val tableB = BanquetTable(deskId(), "DEMO Стол 2", 2)
    event.put("tables", JSONArray(listOf(tableA, tableB).map(::tableJson)))
    event.put("guests", JSONArray(listOf(
        BanquetGuest(deskId(), "DEMO Анна", "YES", tableA.id, "Курица", "Вода", 250),
        BanquetGuest(deskId(), "DEMO Борис", "YES", tableA.id, "Рыба", "Вода", 250),
        BanquetGuest(deskId(), "DEMO Вера", "YES", tableB.id, "Курица", "Сок", 300),
        BanquetGuest(deskId(), "DEMO Глеб", "PENDING", "", "", "", 0),
        BanquetGuest(deskId(), "DEMO Дарья", "NO", "", "", "", 0),
    ).map(::guestJson)))
    return event.also(::validateBanquetEvent)
}

fun banquetReportLines(event: JSONObject): List<String> {
    // Validating first means the report is never built from an event that breaks the rules.
    validateBanquetEvent(event)
    val guests = event.guests()
    val confirmed = guests.filter { it.status == "YES" }
    val tables = event.tables()
    return buildList {
        add("Дата события: ${event.getString("date")}")
        add("Гостей в списке: ${guests.size}; подтвердили: ${confirmed.size}; ожидают: ${guests.count { it.status == "PENDING" }}; не придут: ${guests.count { it.status == "NO" }}.")
        // The seat count sums the capacity of every table, whether or not its seats are taken.
        val seats = tables.sumOf(BanquetTable::capacity)
        add("Столов: ${tables.size}; мест: $seats; подтверждено без стола: ${confirmed.count { it.tableId.isEmpty() }}.")
        add("МЕНЮ ПОДТВЕРДИВШИХ: ${menuLine(confirmed)}")
        add("НАПИТКИ ПОДТВЕРДИВШИХ: ${drinkLine(confirmed)}")
        // The missing-drink count includes a named drink that has 0 ml.
        add("Без меню: ${confirmed.count { it.menu.isEmpty() }}; без названия или объёма напитка: ${confirmed.count { it.drink.isEmpty() || it.drinkMl == 0 }}.")
        add("Порция меню считается одна на гостя. Объём напитка вводит организатор, автоматических норм и запаса нет.")
        tables.forEach { table ->
            val rows = confirmed.filter { it.tableId == table.id }
            add("")
            add("СТОЛ: ${table.name} - ${rows.size} из ${table.capacity} мест")
            add("Меню: ${menuLine(rows)}")
            add("Напитки: ${drinkLine(rows)}")
            rows.forEachIndexed { index, guest ->
                add("${index + 1}. ${guest.name} | Меню: ${guest.menu.ifEmpty { "Не указано" }} | Напиток: ${guest.drink.ifEmpty { "Не указано" }}, ${volumeLabel(guest.drinkMl)}")
            }
        }
        // The unseated section is added only when at least one confirmed guest has no table.
        val unseated = confirmed.filter { it.tableId.isEmpty() }
        if (unseated.isNotEmpty()) {
            add(""); add("ПОДТВЕРДИЛИ, НО БЕЗ СТОЛА")
            unseated.forEach {
                add("${it.name} | ${it.menu.ifEmpty { "Меню не указано" }} | ${it.drink.ifEmpty { "Напиток не указан" }} ${volumeLabel(it.drinkMl)}")
            }
        }
        add(""); add("Ожидающие ответа и отказавшиеся не включены в меню, напитки и занятые места. Сверьте данные с гостями и рестораном перед передачей.")
    }
}

/**
 * Writes one row per guest, whatever their status. An empty or unmatched tableId gives an empty
 * table cell through orEmpty, and the volume column stays in raw millilitres.
 */
fun banquetCsv(event: JSONObject): ByteArray {
    validateBanquetEvent(event)
    val tables = event.tables().associate { it.id to it.name }
    return deskCsv(buildList {
        add(listOf("Событие", "Дата", "Гость", "Ответ", "Стол", "Меню", "Напиток", "Объём напитка, мл"))
        event.guests().forEach { guest ->
            add(listOf(
                event.getString("title"), event.getString("date"), guest.name, statusLabel(guest.status),
                tables[guest.tableId].orEmpty(), guest.menu, guest.drink, "${guest.drinkMl}",
            ))
        }
    })
}
