/*
 * Saves the list editor's contents through the repository: CREATE mode makes a new personal list
 * and EDIT mode updates the edited list.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibrarySourceMode

internal suspend fun LibraryViewModel.submitLibraryEditor(
    editor: LibraryListEditorState,
    name: String,
    mode: LibrarySourceMode
) {
    // Pass description if the list type supports it
    val description = editor.description.trim().takeIf { 
        // The trimmed description is passed only when it is non-blank and list management supports
        // descriptions; otherwise the repository gets null.
        _uiState.value.listManagement?.supportsDescription == true && it.isNotBlank()
    }
    
    when (editor.mode) {
        LibraryListEditorState.Mode.CREATE -> libraryRepository.createPersonalList(name, description, editor.privacy, mode)
        // EDIT mode needs a listId, because requireNotNull throws before any repository call when
        // it is null.
        LibraryListEditorState.Mode.EDIT -> libraryRepository.updatePersonalList(
            requireNotNull(editor.listId),
            name,
            description,
            editor.privacy,
            mode
        )
    }
}
