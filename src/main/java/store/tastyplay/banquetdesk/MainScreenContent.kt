/*
 * Keeps the main screen's fixed Russian texts and notices as composable lambdas stored in
 * top-level values, so each slot gets the same lambda instance on every recomposition. Values with
 * a RowScope receiver fit button content slots, those with LazyItemScope fit lazy-list items, and
 * receiver-less ones serve as dialog titles or whole-screen content. proShellContent nests
 * banquetAppContent inside ProShell, forming the root content chain.
 */
package store.tastyplay.banquetdesk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Static composable content used by the main screen and its dialogs.
internal val banquetAppContent: @Composable () -> Unit = {
    BanquetApp()
}
/**
 * BanquetApp is passed in as ProShell's content argument, so it is drawn inside whatever ProShell
 * composes around it.
 */
internal val proShellContent: @Composable () -> Unit = {
    ProShell(banquetAppContent)
}
internal val addDemoSampleLabel: @Composable RowScope.() -> Unit = {
    Text("Добавить пример DEMO")
}
internal val openGuestsLabel: @Composable RowScope.() -> Unit = {
    Text("Открыть гостей")
}
internal val eventDeleteLabel: @Composable RowScope.() -> Unit = {
    Text("Удалить")
}
/**
 * Shown as a lazy-list item when there are no events; the text sends the user to the "События"
 * (Events) tab first.
 */
internal val noEventsNotice: @Composable LazyItemScope.() -> Unit = {
    DeskNotice("Сначала создайте событие во вкладке «События».")
}
internal val chooseOtherEventLabel: @Composable RowScope.() -> Unit = {
    Text("Выбрать другое событие")
}
internal val noGuestsNotice: @Composable LazyItemScope.() -> Unit = {
    DeskNotice("В этом списке пока нет гостей.")
}
internal val guestEditLabel: @Composable RowScope.() -> Unit = {
    Text("Изменить")
}
internal val guestDeleteLabel: @Composable RowScope.() -> Unit = {
    Text("Удалить")
}
internal val tableEditLabel: @Composable RowScope.() -> Unit = {
    Text("Изменить стол")
}
internal val tableDeleteLabel: @Composable RowScope.() -> Unit = {
    Text("Удалить")
}
/**
 * Each confirmation dialog has its own confirm, cancel and title values, with "Отмена" duplicated
 * per dialog rather than shared with deskCancelLabel.
 */
internal val replaceBookConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Заменить книгу")
}
internal val replaceBookCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}
internal val replaceBookTitle: @Composable () -> Unit = {
    Text("Заменить всю книгу?")
}
internal val deleteEventConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Удалить событие")
}
internal val deleteEventCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}
internal val deleteEventTitle: @Composable () -> Unit = {
    Text("Удалить событие?")
}
internal val deleteGuestConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Удалить гостя")
}
internal val deleteGuestCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}
internal val deleteGuestTitle: @Composable () -> Unit = {
    Text("Удалить гостя?")
}
internal val deleteTableConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Удалить стол")
}
internal val deleteTableCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}
internal val deleteTableTitle: @Composable () -> Unit = {
    Text("Удалить стол?")
}
/**
 * Button text meaning "no table", offered alongside actual table choices.
 */
internal val noTableLabel: @Composable RowScope.() -> Unit = {
    Text("Без стола")
}
