package store.tastyplay.banquetdesk

/** Тип содержимого элемента по умолчанию — null. */
object NullContentType : (Any?) -> Nothing? {
    /**
     * Always null, so every row shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
