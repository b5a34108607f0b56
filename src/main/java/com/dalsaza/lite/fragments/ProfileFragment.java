/*
 * Shows one user's profile as a paged list whose header morphs into the toolbar while it scrolls,
 * and runs the friend, ban, status, call and menu actions for that user. ParallaxPreDrawListener
 * runs before each draw of the list. It turns the header item's scroll offset into toolbar
 * opacity, title visibility, an icon and background fade, and the scale and position of the name.
 * The fading icons share their alpha through transitionDrawables and one colorFilterCache.
 * MilkshakeHelper.isEnabled() chooses between two toolbar styles: when it is true, onViewCreated
 * styles the toolbar and installs no parallax listener. onProfileLoaded stores the profile and
 * drives updateHeader, updateMenu and the title, and each network action reloads the presenter
 * when it succeeds.
 */
package com.dalsaza.lite.fragments;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.api.account.AccountBan;
import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiCallbackDisposable;
import com.vk.api.base.ApiRequest;
import com.vk.api.friends.FriendsDelete;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.common.links.LinkUtils;
import com.vk.core.dialogs.actionspopup.ActionsPopup.ActionsPopupBuilder;
import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.core.drawable.RecoloredDrawable;
import com.vk.core.preference.Preference;
import com.vk.core.ui.themes.MilkshakeHelper;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.ui.tracking.UiTrackingScreen;
import com.vk.core.util.OsUtil;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.core.view.AppBarShadowView;
import com.vk.extensions.ImageViewExt;
import com.vk.extensions.TextViewExt;
import com.vk.extensions.ViewExtKt;
import com.vk.extensions.toolbar.ToolbarExt;
import com.vk.hints.HintsManager;
import com.vk.hints.HintsManager.HintRequest;
import com.vk.im.ui.components.common.DialogAction;
import com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup.DialogActionsVcByPopup;
import com.vk.lists.ListDataSet;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.milkshake.ProfileOnboardingController;
import com.vk.navigation.NavigationDelegate;
import com.vk.navigation.Navigator;
import com.vk.navigation.ScrolledToTop;
import com.vk.profile.NewsSearchFragment;
import com.vk.profile.NewsSearchFragment.NewsSearchBuilder;
import com.vk.profile.adapter.base.BaseItemsFactory;
import com.vk.profile.adapter.factory.details.DetailsItemsFactory;
import com.vk.profile.adapter.factory.info_items.UserHeaderItemsFactory;
import com.vk.profile.adapter.items.ViewInfoItem;
import com.vk.profile.presenter.UserPresenter;
import com.vk.profile.ui.BaseProfileFragment;
import com.vk.profile.ui.components.ProfileFragmentActionsMenuBuilder;
import com.vk.profile.ui.header.BaseHeaderView;
import com.vk.profile.ui.user.UserStoryView;
import com.vk.profile.utils.ProfileExt;
import com.vk.profile.view.ProfileStoriesView;
import com.vk.stat.scheme.SchemeStat;
import com.vk.stats.AppUseTime;
import com.vk.stats.StatsFragment;
import com.vk.stories.StoriesController;
import com.vk.toggle.FeatureManager;
import com.vk.toggle.Features;
import com.vk.voip.VoipViewModel;
import com.vk.webapp.consts.WebAppScreenNames;
import com.vk.webapp.fragments.ProfileEditFragment;
import com.vk.webapp.fragments.ReportFragment;
import com.dalsaza.lite.MenuCountersState;
import com.dalsaza.lite.R;
import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.api.ExtendedUserProfile;
import com.dalsaza.lite.api.ResultlessCallback;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.cache.Cache;
import com.dalsaza.lite.data.Friends;
import com.dalsaza.lite.general.fragments.SettingsDomainFragment;
import com.dalsaza.lite.ui.ToolbarHelper;
import com.dalsaza.lite.ui.drawables.TransitionFadeDrawable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Generic over the loaded profile model and its presenter. It implements ScrolledToTop so that
 * scrollToTop can either scroll the list or open the navigation menu.
 */
public class ProfileFragment extends BaseProfileFragment<ExtendedUserProfile, UserPresenter> implements ScrolledToTop {

    /**
     * Passed as the last constructor argument to every TransitionFadeDrawable this fragment
     * creates, so the back, overflow and menu icons all share one SparseArrayCompat.
     */
    private SparseArrayCompat<ColorFilter> colorFilterCache = new SparseArrayCompat<>();
    /**
     * Slots 0 and 1 hold the back arrow and the overflow icon once onViewCreated has run.
     * tintMenuIcons rebuilds the array with the menu icons after those two. applyFade skips null
     * slots, so the two empty slots that exist before onViewCreated do no harm.
     */
    private TransitionFadeDrawable[] transitionDrawables = new TransitionFadeDrawable[2];
    /**
     * Both colors stay -1 until onViewCreated, setupToolbarStyle or onThemeChanged reads them from
     * the theme. As an ARGB int, -1 is opaque white.
     */
    private int titleColor = -1;
    private int iconColor = -1;
    private AppBarShadowView appBarShadowView = null;
    /**
     * The one-shot padding listener from rebuildInfoItems. It is kept here so onDestroyView can
     * remove it if the list was torn down before it fired.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * The floating action mode started by a long press on the title. The full-size overlayView is
     * shown while it is open, and a tap on the overlay finishes it.
     */
    ActionMode actionMode = null;
    View overlayView = null;
    @NonNull
    private ProfileOnboardingController onboardingController = new ProfileOnboardingController(500L);

    /**
     * Caches the header's child views on first use. Each frame it works out how far the header
     * item has scrolled and drives the toolbar and the name from that. reset drops the cached
     * views whenever the header is rebuilt, so views from an old header are looked up again rather
     * than animated.
     */
    class ParallaxPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        View listView;
        View infoView;
        View headerView;
        View statsView;
        View fadingView;
        View pinnedView;
        TextView titleView;
        TextView expandedTitleView;
        /**
         * toolbarAlpha is the last value passed to setToolbarAlpha. backgroundAlpha is the last
         * fade alpha from applyFade, and tintMenuIcons copies it so that new icons start at the
         * current fade.
         */
        int toolbarAlpha;
        int backgroundAlpha;
        /**
         * AccelerateInterpolator with factor 2 returns x to the fourth power, so t = 0.5 gives
         * 0.0625. DecelerateInterpolator with factor 2 returns 1 - (1 - x) to the fourth power.
         */
        Interpolator accelerateInterpolator = new AccelerateInterpolator(2.0f);
        Interpolator decelerateInterpolator = new DecelerateInterpolator(2.0f);
        private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

        /**
         * The listener starts in the solid state. The first frame that finds the header expanded
         * sees a mismatch with opaque and switches the toolbar to transparent.
         */
        ParallaxPreDrawListener() {
            backgroundAlpha = 255;
            opaque = true;
            toolbarAlpha = 255;
        }

        /**
         * Whether the toolbar is currently solid. onPreDraw compares it with the new state so that
         * it rewrites alphas only when the state changes.
         */
        boolean opaque;

        /**
         * Clears only the cached header views. listView, opaque and both alphas are kept, so the
         * toolbar state carries over into the next header.
         */
        void reset() {
            headerView = null;
            infoView = null;
            pinnedView = null;
            titleView = null;
            expandedTitleView = null;
            statsView = null;
            fadingView = null;
        }

        /**
         * f runs from 0 (expanded) to 1 (collapsed), and the alpha is 255 * (1 - f) truncated. For
         * example f = 0.25 gives 191 and f = 1 gives 0. backgroundAlpha changes only if at least
         * one slot is non-null.
         */
        void applyFade(float f) {
            if (transitionDrawables != null) {
                for (TransitionFadeDrawable tfd : transitionDrawables) {
                    if (tfd != null) {
                        backgroundAlpha = (int) ((1.0f - f) * 255);
                        tfd.setFadeAlpha(backgroundAlpha);
                    }
                }
            }
        }

        /**
         * Keeps the RGB of titleColor and replaces its top byte with alpha. For example alpha 128
         * on 0xFF212121 gives 0x80212121. alpha is expected in 0..255, because a larger value
         * would spill past the top byte.
         */
        public void setTitleAlpha(int alpha) {
            int color = titleColor;
            TextView tv = getTitleView();
            if (tv != null)
                tv.setTextColor((alpha << 24) | (color & 0x00FFFFFF));
        }

        /**
         * The toolbar title is looked up once and cached until reset, and stays null while there
         * is no toolbar.
         */
        TextView getTitleView() {
            if (titleView == null && getToolbar() != null) {
                titleView = getToolbar().findViewById(R.id.header_center_text_simple);
            }
            return titleView;
        }

        /**
         * mutate() gives this toolbar its own background state, so the alpha change does not reach
         * other views sharing the drawable. Alpha 0 then makes the toolbar, title and spacer
         * transparent.
         */
        void applyDefaultBackground() {
            if (getToolbar() != null) {
                getToolbar().setBackgroundDrawable(getToolbar().getBackground().mutate());
                setToolbarAlpha(0);
            }
        }

        @Keep
        public int getToolbarAlpha() {
            return toolbarAlpha;
        }

        /**
         * Always returns true, so no frame is cancelled. Every branch only adjusts alphas, bounds
         * and transforms before the draw.
         */
        public boolean onPreDraw() {
            RecyclerPaginatedView paginatedView = getPaginatedView();
            RecyclerView listView = paginatedView != null ? paginatedView.getRecyclerView() : null;
            ViewGroup toolbar = getToolbar();
            // A non-zero layoutWidthMode turns the parallax off. The toolbar is forced solid once,
            // guarded by opaque, and the content's top bound stays at the toolbar's bottom.
            final boolean compatMode = layoutWidthMode != 0;
            if (compatMode) {
                headerView = null;
                if (!opaque) {
                    setTitleAlpha(255);
                    opaque = true;
                    if (toolbar != null) {
                        toolbar.getBackground().setAlpha(255);
                    }
                    toolbarSpacer.setAlpha(1f);
                    applyFade(1f);
                }
                if (getPaginatedView() != null) {
                    contentBoundsController.setTopBound(toolbar.getBottom());
                }
                return true;
            }
            // profileHeader stays null until the header factory callback in rebuildHeaderItems
            // delivers the header view, and nothing can be animated before then.
            if (profileHeader == null)
                return true;

            // The first list seen is remembered so that the listener can later unregister from
            // that list's observer, even after getPaginatedView stops returning a list.
            if (this.listView == null)
                this.listView = listView;
            // With no list available, the listener removes itself from the remembered list and
            // does nothing more. installParallaxListener must run again to restore it.
            if (listView == null) {
                View lv = this.listView;
                if (lv != null && lv.getViewTreeObserver() != null)
                    this.listView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }

            // Each lookup runs only while its cache is empty, so after reset the next frame finds
            // the views in the new header.
            if (headerView == null)
                headerView = profileHeader.findViewById(R.id.avatar_layout);
            if (infoView == null)
                infoView = profileHeader.findViewById(R.id.header);
            if (titleView == null && toolbar != null)
                titleView = toolbar.findViewById(R.id.header_center_text_simple);
            if (expandedTitleView == null)
                expandedTitleView = profileHeader.findViewById(R.id.user_name);
            if (statsView == null)
                statsView = profileHeader.findViewById(R.id.ll_stats);
            if (fadingView == null)
                fadingView = profileHeader.findViewById(R.id.fading_field);

            // With no laid-out children there is no header to measure, so the else branch makes
            // the toolbar fully transparent.
            if (listView.getChildCount() > 0) {
                int listTop = 0;
                int toolbarBottom;
                if (toolbarSpacer != null)
                    toolbarBottom = toolbarSpacer.getHeight();
                else
                    toolbarBottom = 0;
                int infoOffset = 0;
                if (infoView.getVisibility() == View.VISIBLE)
                    infoOffset = infoView.getHeight();
                boolean hideToolbar = false;
                // The scroll range over which the header still counts as expanded. For example a
                // 168 px toolbar, a 72 px spacer and a hidden info view give 240 px.
                int maxOffset = toolbar.getHeight() + toolbarBottom + infoOffset;
                // The toolbar turns solid unless the first visible child is adapter position 0 and
                // its bottom, or its top plus pinnedView's bottom when the pinned view is visible,
                // is still below maxOffset.
                if (pinnedView != null && pinnedView.getVisibility() == View.VISIBLE)
                    hideToolbar = !(listView.getChildAdapterPosition(listView.getChildAt(listTop)) == 0 && listView.getChildAt(listTop).getTop() + pinnedView.getBottom() > maxOffset);
                else
                    hideToolbar = !(listView.getChildAdapterPosition(listView.getChildAt(listTop)) == 0 && listView.getChildAt(listTop).getBottom() > maxOffset);

                // The toolbar is rewritten when the state flips, or when the background or spacer
                // alpha no longer matches the current state. Otherwise the frame leaves the
                // toolbar alone.
                if (hideToolbar != opaque || (hideToolbar && (toolbar.getBackground().getAlpha() != 255 || toolbarSpacer.getAlpha() != 1)) || (!hideToolbar && (toolbar.getBackground().getAlpha() != 0 || toolbarSpacer.getAlpha() != 0))) {
                    opaque = hideToolbar;
                    toolbar.getBackground().setAlpha(hideToolbar ? 255 : 0);
                    if (toolbarSpacer != null) {
                        toolbarSpacer.setAlpha(hideToolbar ? 1f : 0);
                    }
                    setTitleAlpha(255);
                }

                // A solid toolbar keeps content below its bottom. A transparent one lets content
                // run up to 0, under the toolbar.
                if (getPaginatedView() != null)
                    contentBoundsController.setTopBound(hideToolbar ? toolbar.getBottom() : 0);

                // Progress is measured only while the header item is first in the list. Once it
                // has scrolled away, only the title shift is cleared.
                if (listView.getChildAdapterPosition(listView.getChildAt(listTop)) == 0) {
                    View topChild = listView.getChildAt(listTop);
                    // t is the pixels scrolled past the top divided by the header's travel before
                    // collapse. For example a 400 px header, maxOffset 80 and top -160 give 160 /
                    // 320 = 0.5. When pinnedView is visible, its height is used instead.
                    float t = -topChild.getTop();
                    if (pinnedView != null && pinnedView.getVisibility() == View.VISIBLE)
                        topChild = pinnedView;
                    t /= topChild.getHeight() - maxOffset;

                    // Clamped to 0..1 and raised to the fourth power, so t = 0.5 gives 0.0625. The
                    // avatar and background barely fade at first and fade quickly near collapse.
                    float alpha = Math.min(1f, Math.max(0f, accelerateInterpolator.getInterpolation(Math.max(0f, t))));
                    if (headerView != null)
                        headerView.setAlpha(alpha);
                    applyFade(alpha);

                    if (titleView != null && expandedTitleView != null && headerView != null) {
                        // The y position that the collapsing name moves toward: the status bar
                        // height plus the bottom of the toolbar title.
                        int titleViewTop = ViewUtils.getStatusBarHeight() + titleView.getBottom();
                        // DecelerateInterpolator(2) on 1 - t gives 1 - t^4. expandProgress is 1 when fully
                        // expanded and 0 when collapsed.
                        float expandProgress = decelerateInterpolator.getInterpolation(1f - t);
                        // Cubed, so the stats and fading field disappear sooner than the avatar.
                        // For example t = 0.5 gives 0.125.
                        float statsAlpha = (float) Math.pow((1f - t), 3f);
                        if (statsView != null)
                            statsView.setAlpha(statsAlpha);
                        if (fadingView != null)
                            fadingView.setAlpha(statsAlpha);
                        // Blends white toward titleColor by the same alpha as the avatar. At t =
                        // 0.5 the name is still about 94% white.
                        int textColor = (Integer) colorEvaluator.evaluate(alpha, Color.WHITE, titleColor);
                        expandedTitleView.setTextColor(textColor);
                        // The name scales from 1 when expanded down to 0.75 when collapsed. For
                        // example expandProgress = 0.5 gives 0.875.
                        float scale = (3f + expandProgress) / 4;
                        expandedTitleView.setScaleY(scale);
                        expandedTitleView.setScaleX(scale);
                        // Moves the name's left edge toward the toolbar title as expandProgress
                        // falls, and subtracts half the width lost to scaling, because scaling
                        // pivots about the view's center by default. At expandProgress 1 the shift
                        // is 0.
                        expandedTitleView.setTranslationX(((titleView.getLeft() - expandedTitleView.getPaddingLeft() * scale) * (1f - expandProgress) - expandedTitleView.getWidth() * (1f - scale) / 2f));
                        // Adds back half the height lost to scaling, then lifts the name by the
                        // gap between the header's space below the name and the title's top line,
                        // scaled by collapse progress. At expandProgress 1 both terms are 0.
                        expandedTitleView.setTranslationY(expandedTitleView.getHeight() * (1f - scale) / 2f - (headerView.getHeight() - expandedTitleView.getBottom() - titleViewTop) * (1f - expandProgress) * scale);
                        // Only one of the two titles is visible at a time. The toolbar title
                        // appears only once the morph reaches expandProgress = 0.
                        if (expandProgress > 0) {
                            setTitleAlpha(0);
                            expandedTitleView.setVisibility(View.VISIBLE);
                        } else {
                            setTitleAlpha(255);
                            expandedTitleView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Once the header item has left the screen, any vertical shift left on the
                    // toolbar title is cleared.
                    if (titleView != null && titleView.getTranslationY() != 0)
                        titleView.setTranslationY(0);
                }
            } else {
                applyDefaultBackground();
            }

            return true;
        }

        /**
         * Applies one alpha to the toolbar background, the title text and the spacer. For example
         * alpha 128 gives the spacer 128 / 255, about 0.5. The value is stored even when there is
         * no toolbar.
         */
        @Keep
        public void setToolbarAlpha(int alpha) {
            if (getToolbar() != null) {
                getToolbar().getBackground().setAlpha(alpha);
                setTitleAlpha(alpha);
                if (toolbarSpacer != null) {
                    toolbarSpacer.setAlpha((float) alpha / 255f);
                }
            }
            toolbarAlpha = alpha;
        }
    }

    /**
     * A single instance whose backgroundAlpha is also read by tintMenuIcons, so new icons start at
     * the current fade.
     */
    ParallaxPreDrawListener parallaxListener = new ParallaxPreDrawListener();

    /**
     * True only for the user's own profile when a navigation delegate exists and does not count
     * this fragment as nested. In that case the delegate's menu takes the place of back navigation
     * in updateNavigationIcon and scrollToTop.
     */
    private boolean isDelegateHandling() {
        return isOwnProfile() && navigationDelegate != null && !navigationDelegate.isNested(this);
    }

    /**
     * Sends the presenter's addFriend request with the given message and reloads the presenter on
     * success. The callers pass null from the add dialogs, the typed text from the message dialog,
     * and "" for accept actions.
     */
    final void updateStatus(@Nullable String status) {
        ApiCallback<Integer> cb = new ApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                ((UserPresenter) getPresenter()).reload();
            }

            @Override
            public void onError(VKApiExecutionException ex) {
                showError(ex);
            }
        };
        ApiCallbackDisposable disposable = ((ApiRequest<Integer>) ((UserPresenter) getPresenter()).addFriend(status)).withCallback(cb);
        // Ties the request's progress indicator to the current activity before it runs.
        disposable.bindProgress(getActivity());
        disposable.execute();
    }

    /**
     * True only for the user's own profile, when exactly one of two things holds: the delegate is
     * handling navigation, or MilkshakeHelper is disabled. For example, an own profile with
     * MilkshakeHelper enabled and a delegate gives true, while an own profile with it disabled and
     * a delegate gives false.
     */
    private boolean hasMenuActions() {
        return isDelegateHandling() ^ (!MilkshakeHelper.isEnabled() && isOwnProfile());
    }

    @Override
    public void onStatusChanged(@Nullable String status) {

    }

    @Override
    public void onStatusUpdated(@Nullable String status) {

    }

    /**
     * Requests the opposite of the current blacklisted flag. On success it flips the local flag
     * instead of waiting for the reload, so updateMenu and the toast already reflect the new
     * state.
     */
    private void toggleUserBan() {
        Activity activity = getActivity();
        AccountBan b = new AccountBan(ownerId, !profile.blacklisted);
        ApiCallbackDisposable disposable = b.withCallback(new ResultlessCallback(this) {
            @Override
            public void onSuccess() {
                profile.blacklisted = !profile.blacklisted;
                updateMenu();
                sendProfileUpdated(ownerId);
                // The activity captured before the request is checked, so the toast is skipped if
                // the fragment had no activity when the request started.
                if (activity != null) {
                    int message;
                    if (profile.blacklisted) {
                        message = profile.user.female ? R.string.acc_ban_female : R.string.acc_ban;
                    } else {
                        message = profile.user.female ? R.string.acc_unban_female : R.string.acc_unban;
                    }
                    ToastUtils.showFormatted(
                            message,
                            profile.user.fullName);
                }
                ((UserPresenter) getPresenter()).reload();
            }
        });
        disposable.bindProgress(activity);
        disposable.execute();
    }

    /**
     * getArguments() must be non-null here. A missing track_code is sent as "".
     */
    private void deleteFriendship() {
        FriendsDelete f = new FriendsDelete(ownerId);
        f.setTrackCode(getArguments().getString("track_code", ""));
        ApiCallback<Integer> cb = new ApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // The three status checks run in sequence, so their order matters.
                if (profile.friendStatus == 2)
                    Friends.reload();
                // Status 3 and status 1 become 0, as on the server. Other values are left for
                // Friends.setStatus as they are.
                if (profile.friendStatus == 3) {
                    profile.friendStatus = 0;
                    ToastUtils.show(getResources().getString(profile.user.female ? R.string.profile_request_cancelled_text_female : R.string.profile_request_cancelled_text, (profile.user.firstName + " " + profile.user.lastName)), true);
                }

                if (profile.friendStatus == 1) {
                    profile.friendStatus = 0;
                    if (profile.canAddWithMessage)
                        ToastUtils.show(getResources().getString(R.string.profile_friend_removed_text), true);
                }

                // The header is redrawn from the locally updated friendStatus before the presenter
                // reload returns.
                updateHeader();

                // The friend is removed from the local list first, then its status is stored, so
                // both caches agree with the value just computed.
                Friends.remove(ownerId);
                Friends.setStatus(ownerId, profile.friendStatus);
                ((UserPresenter) getPresenter()).reload();
            }

            @Override
            public void onError(VKApiExecutionException ex) {
                showError(ex);
            }
        };
        ApiCallbackDisposable disposable = f.withCallback(cb);
        disposable.bindProgress(getActivity());
        disposable.execute();
    }

    @Override
    protected UserPresenter createPresenter() {
        // The presenter renders into the base class's list container.
        return new UserPresenter(this, getListContainer());
    }

    /**
     * Rebuilds the info items with a null header callback, so unlike rebuildHeaderItems it keeps
     * the current profileHeader and the parallax cache.
     */
    private void refreshHeaderItems() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ArrayList infoItems = DetailsItemsFactory.create(activity, profile);
        BaseItemsFactory itemsFactory = new UserHeaderItemsFactory(activity, (UserPresenter) getPresenter(), postingItemPresenter, infoItems, tagClickListener, null);
        infoItemsDataSet.setItems(itemsFactory.createItems(profile));
    }

    @Override
    public void onHeaderItemsChanged() {
        refreshHeaderItems();
    }

    /**
     * The profile is stored before updateHeader, because updateHeader returns early while profile
     * is null.
     */
    @Override
    public void onProfileLoaded(@NonNull ExtendedUserProfile userProfile) {
        ArrayList users = new ArrayList<>();
        users.add(userProfile.user);
        Cache.putUsers(users, true);
        profile = userProfile;
        // Stories are filtered down to the given owner before the header is built from them.
        userProfile.storiesContainers = StoriesController.filterStories(userProfile.storiesContainers, ownerId);
        updateHeader();
        // show_change_ava is a one-shot flag. It is removed from the arguments so that a later
        // load does not open the photo picker again.
        if (getArguments() != null && getArguments().getBoolean("show_change_ava", false)) {
            openPhotoPicker(false);
            getArguments().remove("show_change_ava");
        }
        updateMenu();
        // In MilkshakeHelper mode the title is the domain, and the main account's own open profile
        // also gets a subtitle and the edit button. Other profiles fall back from the domain to
        // the screen name. Otherwise the title is the full name.
        if (MilkshakeHelper.isEnabled()) {
            if (!userProfile.closedAccount && !userProfile.frozenAccount && ownerId == VKAccountManager.getCurrent().getUid()) {
                if (VKAccountManager.isMainAccount(ownerId)) {
                    setHeaderTexts(userProfile.domain, getString(2131889035));
                    bindEditButton();
                } else {
                    setTitle(userProfile.domain);
                }
            } else if (userProfile.domain != null) {
                setTitle(userProfile.domain);
            } else if (userProfile.user.screenName != null) {
                setTitle(userProfile.user.screenName);
            }
            bindTitleClicks();
        } else {
            setTitle(userProfile.user.fullName);
        }
        showStoriesHint();
        showSharingHint();
        indexProfileForSearch();
    }

    @Override
    public void onTrackScreen(UiTrackingScreen screen) {
        // Tags the tracked screen as a user item with this profile's id.
        screen.setItem(new SchemeStat.EventItem(SchemeStat.EventItem.Type.USER, Integer.valueOf(ownerId), null, null));
    }

    /**
     * Shown only on the user's own profile, with the story archive enabled, a toolbar present and
     * the hint still due.
     */
    private void showStoriesHint() {
        View toolbar = getToolbar();
        if ((VKAccountManager.getCurrent().getUid() != ownerId) || !StoriesController.isArchiveEnabled() || getActivity() == null || toolbar == null || !HintsManager.shouldShow("stories:archive"))
            return;

        // Anchors the hint at a single point 10 dp above the toolbar's visible bottom and 22 dp
        // from its right edge. For example, on a 1080 px wide toolbar at 3 px per dp the point is
        // at x = 1014.
        Rect rect = new Rect();
        toolbar.getGlobalVisibleRect(rect);
        rect.bottom -= Screen.dp(10);
        rect.top = rect.bottom;
        rect.right -= Screen.dp(22);
        rect.left = rect.right;

        // A negative left edge means the toolbar's visible rect is too narrow or off screen, so no
        // hint is shown.
        if (rect.left < 0) {
            return;
        }

        HintRequest hintRequest = new HintRequest("stories:archive", rect);
        // In MilkshakeHelper mode the archive is reached through the delegate's menu, so a tap
        // opens that menu rather than the archive.
        hintRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MilkshakeHelper.isEnabled()) {
                    openStoryArchive();
                } else {
                    navigationDelegate.openMenu();
                }
            }
        });
        hintRequest.show(getActivity());
    }

    private void showSharingHint() {
        View toolbar = getToolbar();
        if ((VKAccountManager.getCurrent().getUid() != ownerId) || getActivity() == null || toolbar == null) {
            return;
        }

        // A zero-height strip 48 dp wide, ending 48 dp before the toolbar's right edge, 10 dp
        // above its visible bottom.
        Rect rect = new Rect();
        toolbar.getGlobalVisibleRect(rect);
        rect.bottom -= Screen.dp(10);
        rect.top = rect.bottom;
        rect.right -= Screen.dp(48);
        rect.left = rect.right - Screen.dp(48);

        if (rect.left < 0) {
            return;
        }

        if (HintsManager.shouldShow("qr:sharing_point_profile_self")) {
            new HintRequest("qr:sharing_point_profile_self", rect)
                    .show(getActivity());
        }
    }

    /**
     * Requires both the toolbar and the list to exist. Removing the listener before adding it
     * keeps a repeated call from registering it twice on the same observer.
     */
    private void installParallaxListener() {
        RecyclerPaginatedView paginatedView = getPaginatedView();
        RecyclerView listView = paginatedView != null ? paginatedView.getRecyclerView() : null;
        // mutate() lets this fragment change the toolbar background's alpha without affecting
        // other users of the same drawable.
        getToolbar().setBackgroundDrawable(getToolbar().getBackground().mutate());
        listView.getViewTreeObserver().removeOnPreDrawListener(parallaxListener);
        listView.getViewTreeObserver().addOnPreDrawListener(parallaxListener);
    }

    private void bindEditButton() {
        View v = getView();
        if (v == null) {
            return;
        }

        TextView buttonEdit = v.findViewById(R.id.btn_edit_profile);
        if (buttonEdit != null) {
            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfileEditor();
                }
            });
        }
    }

    /**
     * Floating action modes need API 23, so before that the title gets no click handlers at all.
     */
    private void bindTitleClicks() {
        if (!OsUtil.isAtLeastM()) {
            return;
        }
        ViewGroup v = (ViewGroup) getView();
        if (v == null) {
            return;
        }

        // The overlay must exist before the first long press, because onTitleLongClick shows it
        // without checking.
        createOverlay(v);
        final TextView title = v.findViewById(R.id.toolbar_title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDomainSettings(view);
            }
        });
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onTitleLongClick(title, view);
            }
        });
    }

    /**
     * Only friendStatus 3 asks for confirmation first. Every other status removes the friendship
     * at once.
     */
    private void confirmCancelRequest() {
        Activity activity = getActivity();
        if (activity == null)
            return;

        if (profile.friendStatus != 3) {
            deleteFriendship();
            return;
        }

        VkAlertDialog.Builder builder = new VkAlertDialog.Builder(activity);
        builder.setTitle(R.string.profile_cancel_friend_request_title);
        builder.setMessage(getResources().getString(R.string.profile_cancel_friend_request_text, profile.firstNameAcc + " " + profile.lastNameAcc));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteFriendship();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * Unblocking happens at once, while blocking needs the user to confirm.
     */
    private void confirmBanToggle() {
        if (profile.blacklisted)
            toggleUserBan();
        else {
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.profile_block_confirm, profile.firstNameAcc + " " + profile.lastNameAcc));
            builder.setTitle(R.string.profile_block_user_title);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    toggleUserBan();
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        }
    }

    private BroadcastReceiver countersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounters();
        }
    };

    /**
     * Only registered in MilkshakeHelper mode. Senders must hold the permission, and
     * RECEIVER_NOT_EXPORTED keeps other apps from reaching the receiver.
     */
    private void registerCountersReceiver() {
        if (!MilkshakeHelper.isEnabled())
            return;

        IntentFilter f = new IntentFilter();
        f.addAction("com.vkontakte.android.COUNTERS_UPDATED");
        getActivity().registerReceiver(countersReceiver, f, "com.dalsaza.lite.permission.ACCESS_DATA", null, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, for example when
     * MilkshakeHelper is off. The exception is swallowed so that onStop can always call this.
     */
    private void unregisterCountersReceiver() {
        try {
            getActivity().unregisterReceiver(countersReceiver);
        } catch (Exception e) {
        }
    }

    private TextView countersText = null;
    private View countersBadge = null;

    /**
     * Without MilkshakeHelper the counters item is hidden and the cached counter views stay null,
     * so updateCounters does nothing.
     */
    private void setupMenuItem(Menu menu) {
        MenuItem counters = menu.findItem(R.id.action_menu_counters);
        if (!MilkshakeHelper.isEnabled()) {
            counters.setVisible(false);

            return;
        }

        // Hidden on tablets, but the views are still bound and updated.
        counters.setVisible(!Screen.isTablet(getActivity()));
        View countersItem = counters.getActionView();
        countersText = countersItem.findViewById(R.id.counter);
        countersBadge = countersItem.findViewById(R.id.special);
        ViewExtKt.setTintedBackground(countersText, R.drawable.accs_round, R.attr.profile_title_color);
        TextViewExt.setTextColorAttr(countersText, R.attr.through_counter_background);


        ViewExtKt.setTintedBackground(countersBadge, R.drawable.special_round, R.attr.profile_title_color);

        ImageViewExt.setTintedImage((ImageView) counters
                .getActionView()
                .findViewById(R.id.profile_menu_icon),
                R.drawable.ic_more_shadow_24,
                R.attr.content_tint_color);
        updateCounters();
        counters.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick(v);
            }
        });

        counters.getActionView().setContentDescription(getContext().getString(R.string.sett_menu));
    }

    /**
     * Only the plain count is shown as a number. A count that comes only from memories shows the
     * badge alone, and both are hidden when the sum is 0. For example 0 and 3 show the badge,
     * while 5 and 3 show "5".
     */
    private void updateCounters() {
        if (countersText != null && countersBadge != null) {
            int counter = MenuCountersState.getTotalCount();

            int specialCounter = 0;

            boolean memoriesEnabled = FeatureManager.isEnabled(Features.Type.FEATURE_MEMORIES_ENABLED);
            if (memoriesEnabled) {
                // Memories add to the count only while the feature is on and the memories menu
                // entry has never been opened.
                boolean isMemoriesOpened = Preference.getBoolean(
                        "menu_prefs",
                        "menu_memories_opened",
                        false
                );

                if (!isMemoriesOpened) {
                    specialCounter = MenuCountersState.getMemoriesCount();
                }
            }

            if (counter + specialCounter > 0) {
                if (counter == 0) {
                    ViewExtKt.setGone(countersText);
                    ViewExtKt.setVisible(countersBadge);
                } else {
                    ViewExtKt.setVisible(countersText);
                    ViewExtKt.setGone(countersBadge);
                    countersText.setText(String.valueOf(counter));
                }
            } else {
                ViewExtKt.setGone(countersText);
                ViewExtKt.setGone(countersBadge);
            }
        }
    }

    /**
     * The overlay is created and added to the parent once, full size and hidden. Later calls only
     * attach the click listener again.
     */
    private View createOverlay(ViewGroup parent) {
        if (overlayView == null) {
            overlayView = new View(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(overlayView, lp);
            overlayView.setVisibility(View.GONE);
        }

        overlayView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onActionModeDismiss(v);
                    }
                }
        );
        return overlayView;
    }

    /**
     * Each menu icon is wrapped in a TransitionFadeDrawable that starts at the listener's current
     * fade alpha. The array is then rebuilt with the back and overflow icons first, so applyFade
     * reaches every icon.
     */
    private void tintMenuIcons(Menu menu) {
        if (getToolbar() != null && menu != null) {
            List<TransitionFadeDrawable> tfds = new ArrayList<>();
            for (int i = menu.size() - 1; i >= 0; --i) {
                MenuItem item = menu.getItem(i);
                Drawable drawable = item.getIcon();
                // Nested RecoloredDrawable layers are unwrapped to their source, so the fade
                // wrapper tints the raw icon rather than a tint already applied.
                while (drawable instanceof RecoloredDrawable)
                    drawable = ((RecoloredDrawable) drawable).getSourceDrawable();
                if (drawable != null) {
                    TransitionFadeDrawable tfd = new TransitionFadeDrawable(drawable.mutate(), iconColor, -1, colorFilterCache);
                    tfd.setFadeAlpha(this.parallaxListener.backgroundAlpha);
                    tfds.add(tfd);
                    item.setIcon(tfd);
                }
            }
            final int preserveDrawables = 2;// back + overflow
            // For example 3 menu icons give an array of length 5, with the menu icons in slots 2
            // to 4. Icons from any earlier menu are dropped.
            TransitionFadeDrawable[] copy = new TransitionFadeDrawable[tfds.size() + preserveDrawables];
            copy[0] = this.transitionDrawables[0];
            copy[1] = this.transitionDrawables[1];
            for (int i = tfds.size() - 1; i >= 0; --i)
                copy[i + preserveDrawables] = tfds.get(i);
            transitionDrawables = copy;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In MilkshakeHelper mode the toolbar is styled statically and the method returns before
        // any fade drawables or the parallax listener are set up.
        if (MilkshakeHelper.isEnabled()) {
            setupToolbarStyle(view);

            return;
        }

        titleColor = ViewUtils.getAttrColor(getToolbar().getContext(), android.R.attr.textColorPrimary);
        iconColor = ViewUtils.getAttrColor(getToolbar().getContext(), R.attr.content_tint_color);
        transitionDrawables = new TransitionFadeDrawable[2];
        transitionDrawables[0] = new TransitionFadeDrawable(view.getResources().getDrawable(R.drawable.ic_arrow_back_24).mutate(), iconColor, -1, colorFilterCache);
        transitionDrawables[1] = new TransitionFadeDrawable(getToolbar().getOverflowIcon().mutate(), iconColor, -1, colorFilterCache);
        // The fading icons are created either way, but they are put on the toolbar only when its
        // navigation icon is not hidden.
        if (!ToolbarHelper.shouldHideNavigationIcon(this, getToolbar())) {
            getToolbar().setNavigationIcon(transitionDrawables[0]);
            getToolbar().setOverflowIcon(transitionDrawables[1]);
        }

        installParallaxListener();
    }

    /**
     * Only acts in MilkshakeHelper mode. The back arrow is hidden when ToolbarHelper hides
     * navigation or when the delegate handles this profile.
     */
    private void updateNavigationIcon() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null || !MilkshakeHelper.isEnabled()) {
            return;
        }

        if (!ToolbarHelper.shouldHideNavigationIcon(this, toolbar) && !isDelegateHandling()) {
            toolbar.setNavigationIcon(VKThemeHelper.getTintedDrawable(R.drawable.ic_arrow_back_24, 2130969136));
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    private void setupToolbarStyle(View view) {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        // The title is set to a fixed 23 sp after the style is applied.
        ToolbarExt.applyStyle(toolbar);

        titleColor = VKThemeHelper.getColor(R.attr.header_text_color);
        iconColor = VKThemeHelper.getColor(2130969136);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        TextViewExt.setTextColorAttr(title, R.attr.header_text_color);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);

        RecyclerPaginatedView paginatedView = getPaginatedView();
        RecyclerView listView = paginatedView != null ? paginatedView.getRecyclerView() : null;
        if (listView != null) {
            // The scroll listener shows the app bar shadow only when its callback asks for it. The
            // shadow starts visible, and the toolbar and spacer lose their elevation so that only
            // the shadow view draws the edge.
            BaseItemsFactory.Companion.addScrollListener(listView, true, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean shouldShow) {
                    if (appBarShadowView != null) {
                        appBarShadowView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                    }
                    return Unit.INSTANCE;
                }
            });
            appBarShadowView = view.findViewById(R.id.appbar_shadow);
            appBarShadowView.setVisibility(View.VISIBLE);
            toolbar.setElevation(0);
            toolbarSpacer.setElevation(0);
        }
    }

    /**
     * Requires the overlay to exist, since it is hidden without a null check.
     */
    public void onActionModeDismiss(View v) {
        if (actionMode != null) {
            actionMode.finish();
        }
        overlayView.setVisibility(View.GONE);
    }

    /**
     * The overlay is shown before the mode starts, so a tap anywhere else ends it. Returning true
     * consumes the long press, so no click follows.
     */
    public boolean onTitleLongClick(TextView textView, View item) {
        overlayView.setVisibility(View.VISIBLE);
        actionMode = textView.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.title_action, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu needs no update after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.menu_item_copy:
                        // Copies the profile's domain, with the status string as the clip label.
                        // The mode finishes whether or not a domain was present.
                        String domain = profile.domain;
                        if (domain != null) {
                            ClipboardManager clipboardManager = (ClipboardManager) textView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(textView.getContext().getString(R.string.status), domain));
                            ToastUtils.show(textView.getContext().getString(R.string.status_copied), true);
                        }
                        mode.finish();
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, so the overlay never stays up after the mode is
                // gone.
                overlayView.setVisibility(View.GONE);
            }
        }, ActionMode.TYPE_FLOATING);
        return true;
    }

    private void startVoipCall(boolean video) {
        // Starts the call with "profile" as its source name and an empty trailing string.
        VoipViewModel.INSTANCE.startCall(profile.user, "profile", video, null, "");
    }

    private void showCallActions() {
        final DialogActionsVcByPopup actionsPopup = new DialogActionsVcByPopup(getToolbar());
        List<DialogAction> actions = new ArrayList<>();
        actions.add(DialogAction.AUDIO_BTN_AUDIO_CALL);
        actions.add(DialogAction.AUDIO_BTN_VIDEO_CALL);
        // Either video action starts a video call and any other starts an audio call. The popup is
        // hidden before the call starts.
        actionsPopup.show(actions, new Function1<DialogAction, Unit>() {
            @Override
            public Unit invoke(DialogAction action) {
                actionsPopup.hide(true);
                startVoipCall(action == DialogAction.AUDIO_BTN_VIDEO_CALL || action == DialogAction.VIDEO_BTN_VIDEO_CALL);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Three cases: a profile that needs confirmation gets a prompt with the text field hidden, a
     * profile that allows a message gets a text prompt, and any other profile is added at once
     * with no message.
     */
    private void showAddDialog() {
        if (profile.needsAddConfirm) {
            View v = View.inflate(getActivity(), R.layout.profile_new_status, null);
            v.findViewById(R.id.profile_new_status_text).setVisibility(View.GONE);
            TextView text = v.findViewById(R.id.profile_new_status_title);
            text.setText(getResources().getString(profile.user.female ? R.string.status_confirm_female : R.string.status_confirm, profile.user.firstName + " " + profile.user.lastName));
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.status_update);
            builder.setView(v);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    updateStatus(null);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            Dialog dialog = builder.show();
            Window window = dialog.getWindow();
            // The text field is hidden in this dialog, so the soft keyboard is kept down.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (profile.canAddWithMessage) {
            final View dialogView = View.inflate(getActivity(), R.layout.profile_new_status, null);
            TextView text = dialogView.findViewById(R.id.profile_new_status_title);
            text.setText(getResources().getString(profile.user.female ? R.string.status_prompt_female : R.string.status_prompt, profile.user.firstName + " " + profile.user.lastName));
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.status_set);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TextView tv = dialogView.findViewById(R.id.profile_new_status_text);
                    String msg = tv.getText().toString();
                    updateStatus(msg);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            updateStatus(null);
        }
    }

    public void onStatusClick(View view) {
        scrollListToTop();
    }

    public void onMoreClick(View view) {
        actionsMenuBuilder.show();
    }

    public void onMenuClick(View view) {
        NavigationDelegate delegate = navigationDelegate;
        if (delegate != null) {
            delegate.openMenu();
        }
    }

    /**
     * Both paths start the editor with request code 3902. The account's hasNewProfileEdit flag
     * decides which builder is used.
     */
    public void openProfileEditor() {
        if (VKAccountManager.getCurrent().hasNewProfileEdit())
            new ProfileEditFragment.Builder().startForResult(this, 3902);
        else {
            Navigator navigator = new Navigator(ProfileEditFragment.class, new Bundle());
            navigator.startForResult(this, 3902);
        }
    }

    @Override
    protected ProfileStoriesView createStoriesView() {
        return new UserStoryView(this);
    }

    /**
     * A floating action mode left open would outlive the screen, so it is finished before the base
     * exit.
     */
    @Override
    protected void onExit() {
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onExit();
    }

    /**
     * Removes the padding listener if it has not fired yet, and clears the parallax cache so views
     * from the destroyed layout are not kept.
     */
    @Override
    public void onDestroyView() {
        ViewGroup list = getRecyclerView();
        if (list != null && preDrawListener != null) {
            list.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        parallaxListener.reset();
        super.onDestroyView();
    }

    /**
     * Padding is set on the next draw, once the toolbar has a bottom. Returning false cancels that
     * one frame so it is drawn again with the new padding, and the listener removes itself first
     * so it runs once.
     */
    @Override
    protected void rebuildInfoItems() {
        parallaxListener.reset();

        final RecyclerPaginatedView paginatedView = getPaginatedView();
        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (paginatedView != null) {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup toolbar = getToolbar();
                        // 56 dp plus headerTopOffset, raised to the toolbar's bottom if that is
                        // lower on screen. For example at 3 px per dp with offset 0, a toolbar
                        // ending at 240 px gives 240.
                        int topOffset = Screen.dpToPx(56f) + headerTopOffset;
                        if (toolbar != null && toolbar.getBottom() > topOffset)
                            topOffset = toolbar.getBottom();
                        // Padding is 0 only in parallax mode, that is layoutWidthMode 0 with
                        // MilkshakeHelper off, where the list runs under the transparent toolbar.
                        paginatedView.setPadding(0, layoutWidthMode == 0 && !MilkshakeHelper.isEnabled() ? 0 : topOffset, 0, 0);
                    }
                    return false;
                }
            };
            recyclerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    public void showPostingItem() {
        // In MilkshakeHelper mode the user's own profile shows neither the posting item nor the
        // empty-text item.
        if (!MilkshakeHelper.isEnabled() || !isOwnProfile()) {
            super.showPostingItem();
        }
    }

    @Override
    public void showEmptyTextItem() {
        if (!MilkshakeHelper.isEnabled() || !isOwnProfile()) {
            super.showEmptyTextItem();
        }
    }

    public List getItems() {
        return ((ListDataSet) infoItemsDataSet).getItems();
    }

    @Override
    public void updateHeader() {
        // Toolbar scrolling is turned off only on phones outside MilkshakeHelper mode for a
        // deactivated or restricted profile. This runs even while profile is still null.
        if (!Screen.isTablet(getActivity()) && profile != null && (profile.isDeactivated() || profile.restriction != null) && !MilkshakeHelper.isEnabled()) {
            setToolbarScrollEnabled(false);
        } else {
            setToolbarScrollEnabled(true);
        }

        if (profile == null) {
            return;
        }

        rebuildHeaderItems();
        updateMenu();
        String title;

        if (isOwnProfile()) {
            title = getResources().getString(R.string.profile_own_wall);
        } else {
            // The wall button reads as the user's own wall or as a wall named with the genitive
            // form of the name.
            title = getResources().getString(R.string.profile_wall, profile.nameGen);
        }
        TextView t = headerView.findViewById(R.id.btn_own_wall);
        t.setText(title);
        // When not all posts may be seen, the wall text is hidden and its icon button is disabled
        // and deselected. Showing them again re-enables the icon but does not change its selected
        // state.
        if (!profile.canSeeAllPosts) {
            headerView.findViewById(R.id.btn_own_wall).setVisibility(View.GONE);
            headerView.findViewById(R.id.ibtn_own_wall).setSelected(false);
            headerView.findViewById(R.id.ibtn_own_wall).setEnabled(false);
        } else {
            headerView.findViewById(R.id.btn_own_wall).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.ibtn_own_wall).setEnabled(true);
        }
        if (!profile.hasPhotos) {
            headerView.findViewById(R.id.btn_photo).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.btn_photo).setVisibility(View.VISIBLE);
        }
        ((UserPresenter) getPresenter()).updateSections();
    }

    protected void rebuildHeaderItems() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ArrayList infoItems = DetailsItemsFactory.create(activity, profile);
        // The callback hands over each new header view, and the parallax cache is reset first so
        // that the listener looks up views in the new header.
        BaseItemsFactory itemsFactory = new UserHeaderItemsFactory(getActivity(), (UserPresenter) getPresenter(), postingItemPresenter, infoItems, tagClickListener, new Function1<BaseHeaderView, Unit>() {
            @Override
            public Unit invoke(BaseHeaderView header) {
                parallaxListener.reset();
                profileHeader = header;
                return Unit.INSTANCE;
            }
        });
        infoItemsDataSet.setItems(itemsFactory.createItems(profile));

        ExtendedUserProfile.Restriction restriction = profile.restriction;

        // The archive item is added for an active, unfrozen, non-service, non-hidden user whose
        // restriction is absent or has a positive value. In MilkshakeHelper mode, the user's own
        // profile adds it only until the presenter's info is loaded and expanded.
        if ((restriction == null || restriction.value > 0) && !profile.isDeactivated() && !ProfileExt.isServiceProfile(profile) && !profile.frozenAccount && !UserPresenter.Companion.isHiddenUser(profile.user.uid)
                && (!MilkshakeHelper.isEnabled() || !isOwnProfile()
                || (!((UserPresenter) getPresenter()).isInfoLoaded())
                || !((UserPresenter) getPresenter()).isInfoExpanded()
        )) {
            archiveItem = new ViewInfoItem(headerView);
            archiveItem.setMode(2);
            ((ListDataSet) infoItemsDataSet).appendItem(archiveItem);
        }

        updateCounterItems();
    }

    /**
     * Compared with the current account's uid on every call, so a change of account is picked up.
     */
    public boolean isOwnProfile() {
        return ownerId == VKAccountManager.getCurrent().getUid();
    }

    protected void openStats() {
        StatsFragment.Builder builder = new StatsFragment.Builder();
        builder.setUserId(ownerId);
        builder.go(getActivity());
    }

    /**
     * Opens the fixed memories page in the app's link handler.
     */
    private void openMemories() {
        LinkUtils.openUrl(getActivity(), "https://vk.com/memories");
    }

    private void openExpertCard(){
        LinkUtils.openUrl(getActivity(), WebAppScreenNames.Companion.getUrl(WebAppScreenNames.AppIds.APP_ID_EXPERT_CARD));
    }

    private void openReport() {
        ReportFragment.Builder builder = new ReportFragment.Builder();
        builder.setType("user");
        builder.setOwnerId(ownerId);
        builder.goFrom(this);
    }

    /**
     * The base class handles every action first. Unknown action strings get no extra handling
     * here.
     */
    @Override
    public void onActionClicked(View v, String action) {
        super.onActionClicked(v, action);
        if ("post".equals(action)) {
            postingItemPresenter.openPosting();
        } else if ("add".equals(action)) {
            showAddDialog();
        } else if ("accept".equals(action)) {
            // Accepting sends an empty message through the same request as adding.
            updateStatus("");
        } else if ("cancel".equals(action)) {
            deleteFriendship();
        } else if ("edit".equals(action)) {
            openProfileEditor();
        }
    }

    /**
     * The popup depends on friendStatus. Status 3 offers cancel and a feed-ban toggle, status 1
     * offers remove and the toggle for non-service profiles, and status 2 offers accept and, for
     * non-service profiles, reject. Any other status builds an empty popup, which is not shown.
     */
    @Override
    protected void onProfileAction(View v, String action) {
        ActionsPopupBuilder builder = new ActionsPopupBuilder(v, true, VKThemeHelper.getColor(R.attr.control_menu_beak));
        if (profile.friendStatus == 3) {
            builder.addItem(R.string.profile_cancel_friend_request_title, null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    confirmCancelRequest();
                    return Unit.INSTANCE;
                }
            });
            // This toggles feedBanned through the inherited toggleBan, not the account blacklist
            // used by confirmBanToggle.
            builder.addTextItem(getString(profile.feedBanned ? R.string.unbanuser : R.string.banuser, profile.nameGen), null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    toggleBan();
                    return Unit.INSTANCE;
                }
            });
        } else if (profile.friendStatus == 1) {
            builder.addItem(R.string.profile_cancel_friend_OR_request_title, null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    confirmCancelRequest();
                    return Unit.INSTANCE;
                }
            });

            if (!ProfileExt.isServiceProfile(profile)) {
                builder.addTextItem(getString(profile.feedBanned ? R.string.unbanuser : R.string.banuser, profile.nameGen), null, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        toggleBan();
                        return Unit.INSTANCE;
                    }
                });
            }
        } else if (profile.friendStatus == 2) {
            builder.addItem(R.string.accept_friendship_request, null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    updateStatus("");
                    return Unit.INSTANCE;
                }
            });
            if (!ProfileExt.isServiceProfile(profile)) {
                builder.addItem(R.string.reject_friendship_request, null, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        confirmCancelRequest();
                        return Unit.INSTANCE;
                    }
                });
            }
        }
        if (!builder.isEmpty()) {
            builder.build().show();
        }

    }

    /**
     * The request code 4004 is matched in onActivityResult to pick up the new domain.
     */
    public void openDomainSettings(View view) {
        Bundle args = new Bundle();
        args.putString("domain", "");
        Navigator n = new Navigator(SettingsDomainFragment.class, args);
        n.startForResult(this, 4004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying new_domain changes the title. The base class gets
        // every result.
        if (requestCode == 4004 && resultCode == android.app.Activity.RESULT_OK) {
            String domain = data.getStringExtra("new_domain");
            if (domain != null)
                setTitle(domain);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void openNewsSearch() {
        // In MilkshakeHelper mode the search is limited to this owner's wall and labeled with the
        // display name.
        if (MilkshakeHelper.isEnabled()) {
            NewsSearchBuilder builder =
                    NewsSearchFragment.forOwner(ownerId);
            builder.setOwnerName(getDisplayName(getContext(), profile));
            builder.setHint(getContext().getString(R.string.hint_search_wall));
            builder.go(getActivity());
        } else {
            super.openNewsSearch();
        }
    }

    @Override
    public boolean scrollToTop() {
        RecyclerPaginatedView list = getPaginatedView();
        RecyclerView listView = list != null ? list.getRecyclerView() : null;
        if (listView != null) {
            RecyclerView.LayoutManager lm = listView.getLayoutManager();

            // When the list already shows item 0 fully in MilkshakeHelper mode and the delegate
            // handles this profile, a second scroll-to-top opens the menu instead. Otherwise the
            // list jumps to 0.
            if (MilkshakeHelper.isEnabled() && lm instanceof LinearLayoutManager
                    && ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition() == 0 && isDelegateHandling()) {
                navigationDelegate.openMenu();
            } else {
                listView.scrollToPosition(0);
            }
        }
        // Reports the request as handled even when there is no list.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both call items open the same audio or video chooser, and the item is still passed
            // to the base class.
            case R.id.action_voip_call:
            case R.id.action_voip_video_call:
                showCallActions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Usage time for the profile section is stopped here and started again in onResume, so it
        // counts only while the screen is in front.
        onboardingController.detach();
        AppUseTime.INSTANCE.stop(AppUseTime.Section.profile, this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUseTime.INSTANCE.start(AppUseTime.Section.profile, this);
        updateNavigationIcon();
        // The onboarding controller and the counters receiver are only set up when the menu
        // actions are visible in MilkshakeHelper mode.
        if (hasMenuActions() && MilkshakeHelper.isEnabled()) {
            onboardingController.attach(getView());
            registerCountersReceiver();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterCountersReceiver();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        ExtendedUserProfile loadedProfile = profile;
        boolean delegateHandling = isDelegateHandling() && isOwnProfile();
        // Until a profile with a domain has loaded, no menu is built, unless the delegate handles
        // this user's own profile.
        if (!delegateHandling && (loadedProfile == null || loadedProfile.domain == null)) {
            return;
        }

        if (hasMenuActions()) {
            inflater.inflate(R.menu.profile, menu);
            setupMenuItem(menu);
            updateNavigationIcon();
        }

        if (isOwnProfile()) {
            if (!isDelegateHandling()) {
                super.onCreateOptionsMenu(menu, inflater);
            }
        } else {
            if (!MilkshakeHelper.isEnabled()) {
                inflater.inflate(R.menu.account_popup, menu);
                // A call needs a positive owner id, an active and unrestricted profile that is not
                // the user's own, a logged-in account, and then the account's voip setting.
                boolean voipAvailable = (ownerId > 0) && !profile.isDeactivated() && profile.restriction == null && !isOwnProfile() && (VKAccountManager.getCurrent().getUid() > 0);
                if (voipAvailable)
                    voipAvailable = VKAccountManager.getCurrent().isVoipEnabled();
                boolean canPost = profile.canPost;
                menu.findItem(R.id.action_voip_call).setVisible(voipAvailable && !MilkshakeHelper.isEnabled());
                menu.findItem(R.id.action_voip_call).setEnabled(canPost);
                // The video call item is always hidden. Both items are enabled only when the
                // profile allows posting.
                menu.findItem(R.id.action_voip_video_call).setVisible(false);
                menu.findItem(R.id.action_voip_video_call).setEnabled(canPost);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }

        boolean isRefactored = MilkshakeHelper.isEnabled() && !isOwnProfile();
        boolean ownWithoutDelegate = MilkshakeHelper.isEnabled() && !isDelegateHandling() && isOwnProfile();
        // False only for the user's own profile in MilkshakeHelper mode with the delegate handling
        // navigation. For example, with MilkshakeHelper off, the three terms are false, true and
        // false, giving true.
        if (isRefactored ^ !MilkshakeHelper.isEnabled() ^ ownWithoutDelegate) {
            actionsMenuBuilder = new ProfileFragmentActionsMenuBuilder(getToolbarActionView(getActivity()), profile, ownerId) {
                @Override
                public void onCopyLinkClick() {
                    copyProfileLink();
                }

                @Override
                public void onAddToFavesClick() {
                    addToFaves();
                }

                @Override
                public void onVideoSubscriptionClick() {
                    toggleVideoSubscription();
                }

                @Override
                public void onOpenInBrowserClick() {
                    openProfileInBrowser();
                }

                @Override
                public void onShareClick() {
                    shareProfile();
                }

                @Override
                public void onWallSubscriptionClick() {
                    toggleWallSubscription();
                }

                @Override
                public void onBanClick() {
                    confirmBanToggle();
                }

                @Override
                public void onRemoveFriendClick() {
                    confirmCancelRequest();
                }

                @Override
                public void onExpertCardClick() {
                    openExpertCard();
                }

                @Override
                public void onMemoriesClick() {
                    openMemories();
                }

                @Override
                public void onReportClick() {
                    openReport();
                }

                @Override
                public void onStoryArchiveClick() {
                    openStoryArchive();
                }

                @Override
                public void onStatsClick() {
                    openStats();
                }
            };
            // The more button in the toolbar opens this builder's popup through onMoreClick.
            actionsMenuBuilder.setup();

            getToolbarActionView(getActivity()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreClick(v);
                }
            });
            getToolbarActionView(getActivity()).setContentDescription(getContext().getString(R.string.more));
        }

        // Only the MilkshakeHelper-off mode uses the fading icons, so its menu icons are wrapped
        // here.
        if (!MilkshakeHelper.isEnabled()) {
            tintMenuIcons(menu);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Both colors are read again from the new theme before the menu is rebuilt, so later icons
        // and titles use them.
        titleColor = VKThemeHelper.getColor(R.attr.header_text_color);
        iconColor = VKThemeHelper.getColor(2130969136);

        updateMenu();
    }

}
