package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sysalin.tv.core.cloud.CloudLibraryFile
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibraryListTab
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.components.SELECT_KEY_CODES
import java.text.Normalizer
import java.util.Locale

enum class LibrarySortMode { TITLE_ASCENDING, TITLE_DESCENDING, LIST_ORDER }

/** What the library's list tabs allow on the current service. */
data class LibraryListManagement(
    val canCreateLists: Boolean,
    /** The service keeps a description with each list. */
    val supportsDescription: Boolean,
)

data class LibraryUiState(
    val sourceMode: LibrarySourceMode = LibrarySourceMode.LOCAL,
    val tabs: List<LibraryListTab> = emptyList(),
    val selectedListKey: String? = null,
    val entries: List<LibraryEntry> = emptyList(),
    val sortMode: LibrarySortMode = LibrarySortMode.LIST_ORDER,
    val isLoading: Boolean = false,
    /** Null when the source has no lists to manage (the app's own library). */
    val listManagement: LibraryListManagement? = null,
    val editor: LibraryListEditorState? = null,
    val error: String? = null,
    /** The cloud library's files; null while it is off. */
    val cloudFiles: List<CloudLibraryFile>? = null,
)

/** The create/edit list dialog. */
data class LibraryListEditorState(
    val mode: Mode,
    val listId: String? = null,
    val name: String = "",
    val description: String = "",
    val privacy: LibraryListPrivacy = LibraryListPrivacy.PRIVATE,
    val pending: Boolean = false,
) {
    enum class Mode { CREATE, EDIT }
}

/** Title order ignores case, accents and a leading article ("The Matrix" sorts under M). */
internal fun titleSortKey(title: String): String {
    val plain = Normalizer.normalize(title.trim(), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
        .lowercase(Locale.ROOT)
    return LEADING_ARTICLES.firstOrNull { plain.startsWith(it) }?.let { plain.removePrefix(it) } ?: plain
}

private val LEADING_ARTICLES = listOf("the ", "a ", "an ")

/** D-pad center and the Enter keys. */
internal fun Int.isSelectKey(): Boolean = this in SELECT_KEY_CODES

@Composable
internal fun CloudLibraryLoadingState() {
    Box(modifier = Modifier.fillMaxWidth().height(260.dp), contentAlignment = Alignment.Center) {
        LoadingIndicator()
    }
}
