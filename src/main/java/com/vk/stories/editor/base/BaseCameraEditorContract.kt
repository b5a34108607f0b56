package com.vk.stories.editor.base

import com.vk.dto.stories.model.StickerType

interface BaseCameraEditorContract {
    /** What the story editor hears from its sticker editors. */
    interface Presenter {
        /** A sticker editor closed; [changed] is true when it created or edited a sticker. */
        fun onStickerEditorClosed(changed: Boolean)

        fun onStickerEdited(type: StickerType)
    }
}
