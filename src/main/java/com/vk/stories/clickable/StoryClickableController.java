/*
 * Central helper for clickable story stickers. It builds hashtag and mention stickers from fixed
 * style presets, and it caps and gates sticker types through account limits and feature flags. It
 * also searches hashtags, opens the camera to answer a question sticker, tracks one-time hints and
 * persists the hashtag text size. All state is static and set up once when the class loads, so
 * every caller shares the same presets, typeface and preferences.
 */
package com.vk.stories.clickable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;

import api.methods.stories.hashtags.StoryHashtagTopGet;

import com.vk.attachpicker.fragment.StoryReporter;
import com.vk.cameraui.CameraUI;
import com.vk.cameraui.builder.CameraBuilder;
import com.vk.cameraui.builder.CameraParams;
import com.vk.core.concurrent.VkExecutors;
import com.vk.core.preference.Preference;
import com.vk.core.ui.Font;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ResUtils;
import com.vk.core.util.Screen;
import com.vk.dto.stories.model.StickerType;
import com.vk.dto.stories.model.StoryAnswer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryQuestionEntry;
import com.vk.dto.stories.model.StoryViewAction;
import com.vk.dto.stories.model.clickable.ClickableMention;
import com.vk.dto.stories.model.clickable.ClickableQuestion;
import com.vk.dto.stories.model.clickable.ClickableSticker;
import com.vk.dto.stories.model.clickable.ClickableStickers;
import com.vk.dto.stories.model.clickable.HashtagStyle;
import com.vk.dto.stories.model.clickable.MentionStyle;
import com.vk.hints.HintsManager;
import com.vk.mentions.MentionItem;
import com.vk.stories.StoriesController;
import com.vk.stories.analytics.StoryViewAnalyticsParams;
import com.vk.stories.clickable.models.StoryGradientColors;
import com.vk.stories.clickable.models.StoryHashtagSearchResult;
import com.vk.stories.clickable.models.StoryHashtagStickerParams;
import com.vk.stories.clickable.models.StoryHashtagStyleParams;
import com.vk.stories.clickable.models.StoryHashtagTypeParams;
import com.vk.stories.clickable.models.StoryMentionStyleParams;
import com.vk.stories.clickable.models.StoryStickerTextParams;
import com.vk.stories.clickable.stickers.StoryHashtagSticker;
import com.vk.stories.clickable.stickers.StoryMentionSticker;
import com.vk.toggle.FeatureManager;
import com.vk.toggle.Features;
import com.dalsaza.lite.auth.VKAccountManager;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

/**
 * Stateless apart from the static fields, so the single INSTANCE and the static methods can be
 * mixed freely.
 */
public final class StoryClickableController {

    public static final StoryClickableController INSTANCE = new StoryClickableController();

    private StoryClickableController() {
    }

    /**
     * Default shared preferences of the app context. They are read only for the debug border flag.
     */
    private static final SharedPreferences sharedPreferences;
    private static final Typeface typeface;
    private static final StoryHashtagStyleParams blueHashtagParams;
    private static final StoryHashtagStyleParams transparentHashtagParams;
    private static final StoryMentionStyleParams redMentionParams;
    private static final StoryMentionStyleParams transparentMentionParams;
    private static final StoryHashtagStyleParams defaultHashtagParams;
    private static final StoryMentionStyleParams defaultMentionParams;

    static {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context);
        typeface = Font.Companion.getStickerTypeface();
        blueHashtagParams = new StoryHashtagStyleParams
                (HashtagStyle.BLUE_GRADIENT, 2131889877, 2131889881, 2131233327,
                        ResUtils.getColor(2131100190), ResUtils.getColor(2131100181), new StoryGradientColors(
                        ResUtils.getColor(2131100190), ResUtils.getColor(2131100189)), typeface);
        transparentHashtagParams = new StoryHashtagStyleParams(HashtagStyle.TRANSPARENT, 2131889884,
                2131889881, 2131233328, ResUtils.getColor(2131100428),
                ResUtils.getColor(2131100182), null, typeface);
        redMentionParams = new StoryMentionStyleParams(MentionStyle.RED_GRADIENT, 2131889898, 2131889901,
                2131233327, ResUtils.getColor(2131100194), ResUtils.getColor(2131100181),
                new StoryGradientColors(ResUtils.getColor(2131100194), ResUtils.getColor(2131100193)),
                typeface);
        transparentMentionParams = new StoryMentionStyleParams(MentionStyle.TRANSPARENT, 2131889884,
                2131889901, 2131233328, ResUtils.getColor(2131100428),
                ResUtils.getColor(2131100182), null, typeface);
        // The defaults are the very same objects as the first entry of each preset array, not
        // copies, so a default compares identical to that preset.
        defaultHashtagParams = blueHashtagParams;
        defaultMentionParams = redMentionParams;
    }

    /**
     * A fresh array is built on each call, so reordering it does not affect later calls, but its
     * elements are the shared static preset objects.
     */
    public final StoryHashtagStyleParams[] getHashtagPresets() {
        return new StoryHashtagStyleParams[] { blueHashtagParams, transparentHashtagParams };
    }

    public final StoryMentionStyleParams[] getMentionPresets() {
        return new StoryMentionStyleParams[] { redMentionParams, transparentMentionParams };
    }

    /**
     * The case number is looked up from the type's ordinal in a mapping table, so a type's
     * position in the enum decides its branch. Account-driven cases read the current account each
     * time, so the limit can change after the account's settings change.
     */
    public static final int getStickerLimit(StickerType type) {
        int limit;
        switch(StickerTypeMappings.LIMIT_CASES[type.ordinal()]) {
            case 1:
            case 13:
                limit = Integer.MAX_VALUE;
                break;
            case 2:
                limit = VKAccountManager.getCurrent().getMaxHashtagStickers();
                break;
            case 3:
                limit = VKAccountManager.getCurrent().getMaxMentionStickers();
                break;
            case 4:
            case 5:
            case 8:
            case 11:
                limit = 1;
                break;
            case 6:
                limit = 4;
                break;
            case 7:
                limit = VKAccountManager.getCurrent().getMaxLinkStickers();
                break;
            case 9:
                limit = 3;
                break;
            case 10:
                limit = VKAccountManager.getCurrent().getMaxMarketStickers();
                break;
            case 12:
                limit = 10;
                break;
            // Types not covered by the table are unlimited unless marked disabled, in which case
            // the limit is 0 and no sticker of that type can be placed.
            default:
                limit = Integer.MAX_VALUE;
                if(type.isDisabled()) {
                    limit = 0;
                }
        }

        return limit;
    }

    /**
     * This uses the same ordinal lookup as getStickerLimit but a separate table, so availability
     * and limit can differ for one type. Gated cases are checked live against feature flags or
     * controller switches on every call.
     */
    public static final boolean isStickerAvailable(StickerType type) {
        boolean available;
        switch(StickerTypeMappings.AVAILABILITY_CASES[type.ordinal()]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 16:
                available = true;
                break;
            case 7:
                available = FeatureManager.isEnabled(Features.Type.FEATURE_STORY_GIF);
                break;
            case 8:
                available = !StoriesController.isStickerRestricted();
                break;
            case 9:
                available = FeatureManager.isEnabled(Features.Type.FEATURE_STORY_TIME);
                break;
            case 13:
                available = StoriesController.isNewStickersEnabled();
                break;
            case 14:
                available = StoriesController.isExperimentalStickersEnabled();
                break;
            case 15:
                available = StoriesController.isTestStickersEnabled();
                break;
            // An unmapped type is available exactly when it is not disabled.
            default:
                available = !type.isDisabled();
        }

        return available;
    }

    public static final boolean isStoryBoxEnabled() {
        return FeatureManager.isEnabled(Features.Type.FEATURE_STORY_BOX);
    }

    public static final boolean isMentionIconEnabled() {
        return FeatureManager.isEnabled(Features.Type.FEATURE_STORY_MENTION_ICON);
    }

    /**
     * Leaves a margin and a padding on both sides of the screen. For example, a 1080 px screen
     * with a margin of 16 and a padding of 12 gives 1080 - 32 - 24 = 1024 px.
     */
    public final int getStickerMaxWidth() {
        int margin = ResUtils.getDimensionPixelSize(2131165873);
        int padding = ResUtils.getDimensionPixelSize(2131165874);
        return Screen.getWidth() - margin * 2 - padding * 2;
    }

    /**
     * Adds a leading '#' when missing, so "cat" and "#cat" both render as "#cat". A null style
     * falls back to the default hashtag preset. The text size comes from getHashtagTextSize, so it
     * follows any saved size.
     */
    public final StoryHashtagSticker createHashtagSticker(String hashtag, StoryHashtagStyleParams params) {
        if(!hashtag.startsWith("#")) {
            hashtag = "#" + hashtag;
        }

        StoryStickerTextParams textSpec = new StoryStickerTextParams(hashtag, getHashtagTextSize(), Layout.Alignment.ALIGN_CENTER, 1.0F, Screen.dp(1), null, null);
        if(params == null) {
            params = defaultHashtagParams;
        }

        return new StoryHashtagSticker(new StoryHashtagStickerParams(params, textSpec));
    }

    /**
     * Returns null when ClickableMention cannot parse the text, so callers must handle a missing
     * sticker.
     */
    public final StoryMentionSticker createMentionSticker(String text, StoryMentionStyleParams style) {
        StoryMentionSticker sticker;
        Pair<Integer, String> mention = ClickableMention.Companion.parse(text);
        if(mention != null) {
            int userId = mention.getFirst();
            String mentionName = mention.getSecond();
            // The '@' is added before truncation, so it counts toward the 23-character limit.
            String name = mentionName.startsWith("@") ? mentionName : "@" + mentionName;

            // Long mentions are cut to 23 characters and end with an ellipsis
            String nameText = name;
            if(name.length() > 23) {
                nameText = name.substring(0, 23) + '\u2026';
            }

            // The model keeps the parsed name without the added '@' and without truncation. Only
            // the displayed text is changed.
            MentionItem model = new MentionItem(userId, mentionName, mentionName, "", "");
            StoryStickerTextParams textSpec = new StoryStickerTextParams(nameText, getMentionTextSize(), Layout.Alignment.ALIGN_CENTER, 1.0F, Screen.dp(1), null, null);
            if(style == null) {
                style = defaultMentionParams;
            }

            sticker = new StoryMentionSticker(new StoryHashtagTypeParams(
                    style, model,
                    textSpec));
        } else {
            sticker = null;
        }

        return sticker;
    }

    /**
     * Only queries longer than one character reach the server. Empty or single-character text
     * yields an empty result at once, without a request.
     */
    public final Observable<StoryHashtagSearchResult> searchHashtags(String text) {
        Observable<StoryHashtagSearchResult> observable;
        if(text.length() > 1) {
            observable = new StoryHashtagTopGet(text).toObservable();
        } else {
            observable = Observable.just(new StoryHashtagSearchResult(CollectionsKt.emptyList()));
        }

        return observable;
    }

    /**
     * Tracking and the QUESTION_SHARE analytics event are sent before the sticker lookup, so they
     * fire even when no camera opens.
     */
    public final void shareQuestion(Context context, final String source, final StoryEntry storyEntry, final StoryQuestionEntry story, StoryViewAnalyticsParams analyticsParams) {
        StoryReporter.setTrackCode(story.getTrackCode());
        StoryReporter.Companion.reportAction(StoryViewAction.QUESTION_SHARE, story, analyticsParams);
        ClickableStickers clickableStickers = storyEntry.clickableStickers;
        List<ClickableSticker> stickers;
        ClickableSticker questionSticker = null;
        // Only the first sticker of type QUESTION is used. If it is not a ClickableQuestion, or
        // the story has no stickers, the method ends without opening the camera.
        if(clickableStickers != null && (stickers = clickableStickers.getStickers()) != null) {
            for(ClickableSticker sticker : stickers) {
                if(sticker.getType() == StickerType.QUESTION) {
                    questionSticker = sticker;
                    break;
                }
            }
        }

        final ClickableQuestion question = questionSticker instanceof ClickableQuestion ? (ClickableQuestion) questionSticker : null;
        if(question != null) {
            final String questionString = question.getQuestion();
            // The author is passed only when the entry reports one, so anonymous questions carry a
            // null author.
            StoryAnswer answer = new StoryAnswer(storyEntry.ownerId, storyEntry.id, story.getAnswerText(), questionString, story.getAuthorId(), story.hasAuthor() ? story.getAuthor() : null, question.getStyle());
            int uid = VKAccountManager.getCurrent().getUid();
            String name = VKAccountManager.getCurrent().getName();
            // A null source is replaced by an empty string before building the camera parameters.
            CameraParams.Builder builder = new CameraBuilder(source != null ? source : "", "question_sticker");
            builder.setOwner(uid, name, null);
            builder.setStoryAnswer(answer);
            builder.setModes(CameraUI.Companion.getStoryModes());
            // Locking keeps the camera in the story modes set just before, so the answer is always
            // recorded as a story.
            builder.lockMode();
            builder.open(context);
        }
    }

    /**
     * Records the mention hint as shown so HintsManager stops offering it.
     */
    public final void showMentionHint() {
        HintsManager.Companion.markShown("stories:mention_hint");
    }

    /**
     * Returns HintsManager's shouldShow result for the mention hint key, which is true while the
     * hint is still due.
     */
    public final boolean isMentionHintShown() {
        return HintsManager.Companion.shouldShow("stories:mention_hint");
    }

    public final void showHashtagHint() {
        HintsManager.Companion.markShown("stories:hashtag_hint");
    }

    public final boolean isHashtagHintShown() {
        return HintsManager.Companion.shouldShow("stories:hashtag_hint");
    }

    public final void showPlaceHint() {
        HintsManager.Companion.markShown("stories:place_hint");
    }

    public final boolean isPlaceHintShown() {
        return HintsManager.Companion.shouldShow("stories:place_hint");
    }

    /**
     * The music hint is due only while HintsManager still offers it and music is not restricted
     * for stories.
     */
    public final boolean shouldShowMusicHint() {
        return HintsManager.Companion.shouldShow("stories:viewer_music_sticker") && !StoriesController.isMusicRestricted();
    }

    /**
     * Returns -1 when no size has been saved yet.
     */
    public static final float getStoredHashtagTextSize() {
        return Preference.getFloat("story_clickable_pref", "max_hashtag_text_size", -1.0F);
    }

    /**
     * The write runs on a background executor, so a read right after this call may still return
     * the previous value.
     */
    public static final void saveMaxHashtagTextSize(final float textSize) {
        VkExecutors.backgroundExecutor().submit(new Runnable() {
            @Override
            public final void run() {
                Preference.putFloat("story_clickable_pref", "max_hashtag_text_size", textSize);
            }
        });
    }

    /**
     * Debug-only flag that defaults to false when the key has never been written.
     */
    public static final boolean isStickerBorderDebugEnabled() {
        return sharedPreferences.getBoolean("__dbg_clickable_sticker_border", false);
    }

    /**
     * Takes the larger of the stored size and a minimum dimension. With nothing saved, -1 rounds
     * to -1 and the minimum wins. A saved 48.6 rounds to 49 and wins whenever the minimum is below
     * 49.
     */
    public final int getHashtagTextSize() {
        return Math.max(MathKt.roundToInt(getStoredHashtagTextSize()), ResUtils.getDimensionPixelSize(2131165879));
    }

    /**
     * Unlike hashtags, mention text ignores any stored size and always uses the fixed dimension.
     */
    public final int getMentionTextSize() {
        return ResUtils.getDimensionPixelSize(2131165880);
    }

    public static final Typeface getTypeface() {
        return typeface;
    }

    public static final StoryHashtagStyleParams getDefaultHashtagParams() {
        return defaultHashtagParams;
    }

    /**
     * True for the two story capture states and PING_PONG, and false for every other camera state.
     */
    public static final boolean isStoryState(CameraUI.States state) {
        return state == CameraUI.States.STORY || state == CameraUI.States.STORY_VIDEO || state == CameraUI.States.PING_PONG;
    }
}
