package store.tastyplay.banquetdesk

/** Тип содержимого элемента по умолчанию — null. */
object NullItemKey3 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
