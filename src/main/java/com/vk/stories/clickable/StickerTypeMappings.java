/*
 * Two lookup tables from a sticker type's ordinal to the case number of a switch, filled once in
 * the static block from two ordered lists: a type's case is its position in its list plus one.
 */
package com.vk.stories.clickable;

import com.vk.dto.stories.model.StickerType;

/**
 * The case numbers StoryClickableController switches on, by sticker type ordinal (0: default branch).
 * LIMIT_CASES serves getStickerLimit, AVAILABILITY_CASES isStickerAvailable.
 */
public final class StickerTypeMappings {
    /**
     * Sized by the number of sticker types so any ordinal is in range; Java zero-fills the arrays,
     * so a type left out of a list reads 0.
     */
    public static final int[] LIMIT_CASES = new int[StickerType.values().length];
    public static final int[] AVAILABILITY_CASES = new int[StickerType.values().length];

    static {
        StickerType[] limits = {
                StickerType.EMOJI, StickerType.HASHTAG, StickerType.MENTION, StickerType.QUESTION,
                StickerType.POLL, StickerType.PHOTO, StickerType.LINK, StickerType.MUSIC, StickerType.PLACE,
                StickerType.MARKET, StickerType.TIME, StickerType.TEXT, StickerType.DRAWING};
        StickerType[] availability = {
                StickerType.EMOJI, StickerType.TEXT, StickerType.DRAWING, StickerType.PHOTO, StickerType.HASHTAG,
                StickerType.MENTION, StickerType.GIF, StickerType.MARKET, StickerType.TIME, StickerType.QUESTION,
                StickerType.POLL, StickerType.LINK, StickerType.MUSIC, StickerType.MASK, StickerType.EFFECT,
                StickerType.PLACE};
        for (int i = 0; i < limits.length; i++) {
            // The +1 keeps 0 free for unlisted types: EMOJI gets 1, DRAWING 13, and GIF, not
            // listed here, stays 0.
            LIMIT_CASES[limits[i].ordinal()] = i + 1;
        }
        for (int i = 0; i < availability.length; i++) {
            // The order differs from the limits list, so one type has two different cases: TEXT is
            // 2 here but 12 in LIMIT_CASES, and PLACE is 16.
            AVAILABILITY_CASES[availability[i].ordinal()] = i + 1;
        }
    }
}
